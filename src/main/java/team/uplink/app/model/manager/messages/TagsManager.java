package team.uplink.app.model.manager.messages;

import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;
import team.uplink.app.mqtt.util.UrlUtils;

public class TagsManager {

    public static void getAllTags(IMqttClient mqttClient) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Tag.GET_TAGS_TOPIC, MessagePayloadCreator.getBytes(new BaseIdMessage(mqttMessageId)), false, 2);
    }
}
