package ir.garrarix.futsalcasa.model;

/**
 * One "getinfos" row, kept in G.teamDataCache under its cache key.
 */
public class CacheEntry {
    public String title;
    public String appId;
    public String sessionId;
    public String weekTitle;
}
