/*
 * Callback that receives the text of a snackbar broadcast.
 */
package team.uplink.app.mqtt.handler;

public interface SnackbarHandler {

    void handleSnackbarMessage(String text);
}
