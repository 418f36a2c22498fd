/*
 * Reply with its type fixed to SPECIFIC_NEWS, carrying News objects under "n". That is the key
 * SpecificNewsRequest uses for the ids it asks for.
 */
package team.uplink.app.mqtt.objects.messages.news;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.News;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Specific news response
 *
 */
public class SpecificNewsResponse extends ResponseWithStatusCodeAndIdMessage {

    @SerializedName("n")
    private List<News> mNews;

    public SpecificNewsResponse(StatusCode statusCode,
                                List<News> news,
                                long messageId) {
        super(MessageType.SPECIFIC_NEWS, statusCode, messageId);

        mNews = news;
    }

    /**
     * Null if "n" was absent.
     */
    public List<News> getNews() {
        return mNews;
    }
}
