/*
 * Message that changes the state of one form request, naming it by a string id under JSON key "r"
 * and giving the new state under "s".
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.enums.FormRequestState;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Update form request
 *
 */
public class UpdateFormRequest extends BaseIdMessage {

    @SerializedName("r")
    private String mRequestId;
    @SerializedName("s")
    private FormRequestState mState;

    public UpdateFormRequest(String requestId,
                             FormRequestState state,
                             long id) {
        // This constructor takes two ids. The long id goes to BaseIdMessage as the message id. The
        // String requestId is the form request's own id and is kept in mRequestId.
        super(id);

        mRequestId = requestId;
        mState = state;
    }

    // Getters & Setters

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String mRequestId) {
        this.mRequestId = mRequestId;
    }

    public FormRequestState getState() {
        return mState;
    }

    public void setState(FormRequestState mState) {
        this.mState = mState;
    }
}
