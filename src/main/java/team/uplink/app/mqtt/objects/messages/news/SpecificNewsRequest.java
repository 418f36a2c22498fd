/*
 * Asks for news by id, with a list of String ids under "n" plus the message id.
 * SpecificNewsResponse uses the same key for News objects.
 */
package team.uplink.app.mqtt.objects.messages.news;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Specific news
 *
 */
public class SpecificNewsRequest extends BaseIdMessage {

    @SerializedName("n")
    private List<String> mNewsIds;

    public SpecificNewsRequest(List<String> newsIds,
                               long requestId) {
        super(requestId);

        mNewsIds = newsIds;
    }
}
