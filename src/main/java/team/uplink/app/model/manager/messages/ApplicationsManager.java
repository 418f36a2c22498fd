/*
 * Requests the application states by sending one id-only message under a fresh request id, at QoS
 * 2 and not retained.
 */
package team.uplink.app.model.manager.messages;

import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;
import team.uplink.app.mqtt.util.UrlUtils;

public class ApplicationsManager {

    public static void getApplicationStates(IMqttClient mqttClient) {
        // Each request takes a new id from DbManager's counter table.
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Application.GET_STATES_TOPIC, MessagePayloadCreator.getBytes(new BaseIdMessage(mqttMessageId)), false, 2);
    }
}
