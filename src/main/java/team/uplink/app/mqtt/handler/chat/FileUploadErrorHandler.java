/*
 * Callback that receives the topic and message id of a failed upload.
 */
package team.uplink.app.mqtt.handler.chat;

public interface FileUploadErrorHandler {

    void handleFileUploadError(String topic, String messageId);
}
