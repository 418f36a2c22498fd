package team.uplink.app.mqtt.objects.messages;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;

/**
 * A response that also echoes the id of the request it answers, under "j".
 */
public class ResponseWithStatusCodeAndIdMessage extends ResponseWithStatusCodeMessage {

    /**
     * Same key as BaseIdMessage, which is legal because this class is not a BaseIdMessage, so Gson
     * sees "j" only once in this hierarchy.
     */
    @SerializedName("j")
    private long mMessageId;

    public ResponseWithStatusCodeAndIdMessage(MessageType type, StatusCode statusCode, long messageId) {
        super(type, statusCode);
        mMessageId = messageId;
    }

    public long getMessageId() {
        return mMessageId;
    }
}
