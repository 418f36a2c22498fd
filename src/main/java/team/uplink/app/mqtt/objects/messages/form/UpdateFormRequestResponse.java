/*
 * Reply to a form request update, with its type fixed to UPDATE_FORM_REQUEST. It names the form
 * request under "r" and the state that request now has under "s".
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.enums.FormRequestState;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Update form request response
 *
 */
public class UpdateFormRequestResponse extends ResponseWithStatusCodeAndIdMessage {

    @SerializedName("r")
    private String mRequestId;
    /**
     * When read by Gson, this is null if "s" is missing or names no FormRequestState constant.
     */
    @SerializedName("s")
    private FormRequestState mNewState;

    public UpdateFormRequestResponse(StatusCode statusCode,
                                     String requestId,
                                     FormRequestState newState,
                                     long messageId) {
        super(MessageType.UPDATE_FORM_REQUEST, statusCode, messageId);

        mRequestId = requestId;
        mNewState = newState;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public FormRequestState getNewState() {
        return mNewState;
    }
}
