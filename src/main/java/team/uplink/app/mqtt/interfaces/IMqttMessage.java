/*
 * Gives access to an arriving MQTT message's body as raw bytes.
 */
package team.uplink.app.mqtt.interfaces;

public interface IMqttMessage {

    byte[] getPayload();
}
