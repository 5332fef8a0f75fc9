/*
 * One league-table row; team counts and points are kept as the server's strings.
 */
package ir.garrarix.futsalcasa.model;

public class LeagueTableRow {
    public String teamName;
    public String games;
    public String wins;
    public String draws;
    public String losses;
    public String goalDiff;
    public String score;
    public String logoUrl;
}
