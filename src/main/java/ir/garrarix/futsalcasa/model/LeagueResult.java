package ir.garrarix.futsalcasa.model;

/**
 * One program row. enabled shows the week separator above it.
 */
public class LeagueResult {
    public String teamOne;
    public String teamTwo;
    public String teamOneGoals;
    public String teamTwoGoals;
    public String week;
    public String date;
    public boolean enabled;
}
