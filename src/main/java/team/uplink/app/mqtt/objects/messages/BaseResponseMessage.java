package team.uplink.app.mqtt.objects.messages;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;

/**
 * Root of every response and chat message; "e" tells the receiver which handler reads it.
 * Subclasses must not reuse the key "e".
 */
public class BaseResponseMessage {

    /**
     * Gson throws when a class hierarchy maps "e" twice; a value outside MessageType reads as
     * null.
     */
    @SerializedName("e")
    private MessageType mType;

    public BaseResponseMessage(MessageType type) {
        mType = type;
    }

    public MessageType getType() {
        return mType;
    }

    public void setType(MessageType type) {
        mType = type;
    }
}
