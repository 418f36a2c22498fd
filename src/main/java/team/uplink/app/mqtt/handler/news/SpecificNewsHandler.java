/*
 * Callback that receives the News list parsed from a specific-news broadcast.
 */
package team.uplink.app.mqtt.handler.news;

import java.util.List;

import team.uplink.app.model.objects.News;

public interface SpecificNewsHandler {

    void handleSpecificNews(List<News> news);
}
