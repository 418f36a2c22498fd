/*
 * Receives what an MQTT connection reports: arriving messages, finished deliveries and a lost
 * connection.
 */
package team.uplink.app.mqtt.interfaces;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public interface IMqttCallback {

    void messageArrived(String topic, IMqttMessage message);

    void deliveryComplete(IMqttDeliveryToken token);

    void connectionLost(Throwable cause);
}
