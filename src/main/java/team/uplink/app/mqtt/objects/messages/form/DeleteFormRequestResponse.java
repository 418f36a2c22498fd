/*
 * Reply to a form request deletion, with its type fixed to DELETE_FORM_REQUEST.
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Delete form request response
 *
 */
public class DeleteFormRequestResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * Uses the same key "r" that DeleteFormRequest uses for the form request id. The numeric
     * message id under "j" ties this reply to its request.
     */
    @SerializedName("r")
    private String mRequestId;

    public DeleteFormRequestResponse(StatusCode statusCode,
                                     String requestId,
                                     long messageId) {
        super(MessageType.DELETE_FORM_REQUEST, statusCode, messageId);

        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
