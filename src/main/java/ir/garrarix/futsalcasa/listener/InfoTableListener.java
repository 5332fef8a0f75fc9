/*
 * Receives the outcome of the team-info load as a message.
 */
package ir.garrarix.futsalcasa.listener;

public interface InfoTableListener {
    void showSuccess(String message);

    void showFailure(String message);
}
