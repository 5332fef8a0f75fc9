package ir.garrarix.futsalcasa.callback;

/**
 * HttpPoster's error listener: onError when offline, onDone for every other failure.
 */
public interface ResultCallback {
    void onDone();

    void onError();
}
