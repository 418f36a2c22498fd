/*
 * Asks the server for the full tag list over MQTT and stores the tags that come back. getAllTags
 * publishes a request carrying a new message id from DbManager. The package-private handleTags
 * parses the reply with MyMessageManager's Gson and writes each tag to the local database.
 */
package team.uplink.app.model.manager.messages;

import com.google.gson.JsonElement;

import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;
import team.uplink.app.mqtt.objects.messages.tag.TagsResponse;
import team.uplink.app.mqtt.util.UrlUtils;

public class TagsManager {

    public static void getAllTags(IMqttClient mqttClient) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Tag.GET_TAGS_TOPIC, MessagePayloadCreator.getBytes(new BaseIdMessage(mqttMessageId)), false, 2);
    }

    /**
     * ALL_TAGS: stores each tag; these are all tags, not the user's own.
     */
    static void handleTags(JsonElement elementPayload) {
        TagsResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, TagsResponse.class);
        // A null response, a status MyMessageManager rejects, or a missing tag list leaves the
        // stored tags untouched; an empty list stores nothing.
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())
                && response.getTags() != null) {
            for (Tag tag : response.getTags()) {
                DbTagsManager.insertTag(tag, false);
            }
        }
    }
}
