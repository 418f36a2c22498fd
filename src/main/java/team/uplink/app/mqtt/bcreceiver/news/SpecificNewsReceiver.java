/*
 * Turns a specific-news broadcast back into a list of News. The EXTRA_JSON array written by
 * MessageBroadcaster.broadcastSpecificNews is parsed once with the shared Gson, and the list goes
 * to each registered handler in registration order.
 */
package team.uplink.app.mqtt.bcreceiver.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.model.objects.News;
import team.uplink.app.mqtt.handler.news.SpecificNewsHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class SpecificNewsReceiver extends BroadcastReceiver {

    private final List<SpecificNewsHandler> mHandlers = new ArrayList<>();

    public void registerHandler(SpecificNewsHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(SpecificNewsHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The TypeToken supplies the element type News, which erasure drops, so the list holds
        // News objects instead of generic maps.
        List<News> news = MyMessageManager.getInstance().getGson().fromJson(intent.getStringExtra(MessageBroadcaster.EXTRA_JSON),
                new TypeToken<List<News>>() {}.getType());
        // Every handler receives the same list instance.
        for (SpecificNewsHandler handler : mHandlers) {
            handler.handleSpecificNews(news);
        }
    }
}
