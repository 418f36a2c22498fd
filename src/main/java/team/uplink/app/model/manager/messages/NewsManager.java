/*
 * Requests news items by id and passes a successful reply's news straight to the screens without
 * storing it.
 */
package team.uplink.app.model.manager.messages;

import com.google.gson.JsonElement;

import java.util.List;

import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.messages.news.SpecificNewsRequest;
import team.uplink.app.mqtt.objects.messages.news.SpecificNewsResponse;
import team.uplink.app.mqtt.util.UrlUtils;

public class NewsManager {

    public static void getSpecificNews(IMqttClient mqttClient, List<String> newsIds) {
        // One request carries the whole id list under a single fresh request id, at QoS 2 and not
        // retained; without a connection it waits in MyMessageManager's queue.
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.News.SPECIFIC_NEWS_TOPIC, MessagePayloadCreator.getBytes(new SpecificNewsRequest(newsIds, mqttMessageId)), false, 2);
    }

    static void handleSpecificNews(JsonElement elementPayload) {
        SpecificNewsResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, SpecificNewsResponse.class);
        // A failed status is broadcast as an error by isStatusCodeOk, and nothing else happens.
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())) {
            MessageBroadcaster.broadcastSpecificNews(response.getNews());
        }
    }
}
