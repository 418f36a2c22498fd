package team.uplink.app.mqtt.objects.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Root of the requests; carries the request's message id under "j", which the response echoes.
 */
public class BaseIdMessage {

    /**
     * Gson throws if a subclass also maps a field to "j", so subclasses must use other keys.
     */
    @SerializedName("j")
    private long mId;

    public BaseIdMessage(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
