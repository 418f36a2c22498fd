/*
 * Callback that receives a stored file's source and an error text.
 */
package team.uplink.app.mqtt.handler;

public interface FileStoredErrorHandler {

    void handleFileStoredErrorMessage(String src, String err);
}
