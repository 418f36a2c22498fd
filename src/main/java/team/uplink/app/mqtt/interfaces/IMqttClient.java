package team.uplink.app.mqtt.interfaces;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import team.uplink.app.mqtt.impl.MqttException;

/**
 * The app's view of an MQTT connection; all calls block until the broker has answered, except
 * publish, which returns once the message is written.
 */
public interface IMqttClient {

    /**
     * MqttService.getClient returns null whenever this is false, so a client that has dropped is
     * never handed out.
     */
    boolean isConnected();

    /**
     * Opens the connection with the given credentials; arrivals, deliveries and a lost connection
     * go to the callback.
     */
    void connect(String userName, String password, IMqttCallback callback) throws MqttException;

    /**
     * qos is the MQTT quality of service level, 0 to 2.
     */
    void subscribe(String topic, int qos) throws MqttException;

    /**
     * The returned token is the one later handed to IMqttCallback.deliveryComplete.
     */
    IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    /**
     * Disconnects if connected and releases the client; it cannot be used afterwards.
     */
    void disconnect() throws MqttException;
}
