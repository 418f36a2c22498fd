package team.uplink.app.mqtt.objects.messages.chat;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Allocate chat messages (the messages of a chat older than a timestamp)
 *
 */
public class AllocateChatMessages extends BaseIdMessage {

    @SerializedName("t")
    private String mTopic;
    /**
     * The history asked for is the messages older than this value.
     */
    @SerializedName("x")
    private long mTimestamp;
    /**
     * The caller's flag, sent unchanged.
     */
    @SerializedName("f")
    private boolean mFlag;

    /**
     * requestId goes to "j" and is echoed by the response as its message id.
     */
    public AllocateChatMessages(String topic,
                                long timestamp,
                                boolean flag,
                                long requestId) {
        super(requestId);

        mTopic = topic;
        mTimestamp = timestamp;
        mFlag = flag;
    }
}
