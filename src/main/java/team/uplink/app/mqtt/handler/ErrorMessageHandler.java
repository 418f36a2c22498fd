/*
 * Callback for an error broadcast, carrying the status code and the message type it concerns.
 */
package team.uplink.app.mqtt.handler;

import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;

public interface ErrorMessageHandler {

    void handleErrorMessage(StatusCode code, MessageType type);
}
