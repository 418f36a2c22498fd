/*
 * Callback for a stored file, given its source and an error text.
 */
package team.uplink.app.mqtt.handler;

public interface FileStoredHandler {

    void handleFileStoredMessage(String src, String err);
}
