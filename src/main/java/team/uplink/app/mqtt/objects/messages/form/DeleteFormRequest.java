package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Delete form request
 *
 */
public class DeleteFormRequest extends BaseIdMessage {

    /**
     * "r" holds the form request to delete, distinct from the numeric message id.
     */
    @SerializedName("r")
    private String mFormRequestId;

    public DeleteFormRequest(String formRequestId,
                             long id) {
        // id goes to "j" and is echoed as the response's message id; DeleteFormRequestResponse
        // also uses "r" for the form request id.
        super(id);

        mFormRequestId = formRequestId;
    }
}
