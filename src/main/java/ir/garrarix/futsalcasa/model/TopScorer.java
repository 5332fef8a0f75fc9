/*
 * A scorer's name and goal count, both as strings.
 */
package ir.garrarix.futsalcasa.model;

public class TopScorer {
    public String name;
    public String score;
}
