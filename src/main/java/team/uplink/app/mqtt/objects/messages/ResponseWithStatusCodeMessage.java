/*
 * Adds the server's result code to a typed response; each subclass passes its type and this code
 * up through the constructor.
 */
package team.uplink.app.mqtt.objects.messages;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;

/**
 * A response that carries the server's status code under "k".
 */
public class ResponseWithStatusCodeMessage extends BaseResponseMessage {

    @SerializedName("k")
    private StatusCode mStatusCode;

    public ResponseWithStatusCodeMessage(MessageType type, StatusCode statusCode) {
        super(type);
        mStatusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        // Null if the JSON had no "k".
        return mStatusCode;
    }
}
