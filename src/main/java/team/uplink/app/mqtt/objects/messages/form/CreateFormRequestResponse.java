/*
 * Reply to a form request creation, with its type fixed to CREATE_FORM_REQUEST.
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Create form request response
 *
 */
public class CreateFormRequestResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * The String id of the form request under "r". This is distinct from the numeric message id
     * under "j", which names the request being answered.
     */
    @SerializedName("r")
    private String mRequestId;

    public CreateFormRequestResponse(StatusCode statusCode,
                                     String requestId,
                                     long messageId) {
        super(MessageType.CREATE_FORM_REQUEST, statusCode, messageId);

        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
