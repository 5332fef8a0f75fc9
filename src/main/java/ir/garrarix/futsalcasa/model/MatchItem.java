/*
 * One live match, with every field held as text.
 */
package ir.garrarix.futsalcasa.model;

/**
 * One live match, as LiveScoreAdapter shows it.
 */
public class MatchItem {
    public String id;
    public String homeTeam;
    public String awayTeam;
    public String state;
    public String homeGoals;
    public String awayGoals;
    public String homeScorers;
    public String awayScorers;
    public String date;
    /**
     * A row tap flips it, and rebinding reads it to show or hide the scorers.
     */
    public boolean expanded;
}
