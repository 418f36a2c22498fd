/*
 * Reply with its type fixed to ALL_TAGS, carrying a list of Tag objects under "t" and the message
 * id of the request it answers.
 */
package team.uplink.app.mqtt.objects.messages.tag;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.Tag;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: All tags response
 *
 */
public class TagsResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * "t" carries all tags of the company.
     */
    @SerializedName("t")
    private List<Tag> mTags;

    public TagsResponse(StatusCode statusCode,
                        List<Tag> tags,
                        long messageId) {
        super(MessageType.ALL_TAGS, statusCode, messageId);

        mTags = tags;
    }

    /**
     * Null if the JSON had no "t".
     */
    public List<Tag> getTags() {
        return mTags;
    }
}
