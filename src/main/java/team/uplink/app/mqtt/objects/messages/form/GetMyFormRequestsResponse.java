/*
 * Reply listing FormRequest objects under "q", with its type fixed to MY_FORM_REQUESTS. It has the
 * same shape as AllFormRequestsResponse, so only the type and the message id tell the two apart.
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.FormRequest;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: My form requests response
 *
 */
public class GetMyFormRequestsResponse extends ResponseWithStatusCodeAndIdMessage {

    @SerializedName("q")
    private List<FormRequest> mRequests;

    public GetMyFormRequestsResponse(StatusCode statusCode,
                                     List<FormRequest> requests,
                                     long messageId) {
        super(MessageType.MY_FORM_REQUESTS, statusCode, messageId);

        mRequests = requests;
    }

    public List<FormRequest> getRequests() {
        // Null if the JSON had no "q".
        return mRequests;
    }
}
