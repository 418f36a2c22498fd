/*
 * Holds a form-request message: a form request state, a form id and a timestamp, next to the
 * request id that BaseIdMessage keeps. Gson writes each field under the single-letter key in its
 * @SerializedName. Renaming a Java field leaves the JSON unchanged, but editing an annotation
 * changes the key on the wire and must match the other side.
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.enums.FormRequestState;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: All form requests
 *
 */
public class AllFormRequests extends BaseIdMessage {

    @SerializedName("s")
    private FormRequestState mState;
    @SerializedName("i")
    private String mFormId;
    @SerializedName("c")
    private long mTimestamp;

    public AllFormRequests(FormRequestState state,
                           String formId,
                           long timestamp,
                           long requestId) {
        // The long request id goes to BaseIdMessage and is not stored again in this class.
        super(requestId);

        mState = state;
        mFormId = formId;
        mTimestamp = timestamp;
    }

    // Getters & Setters

    public FormRequestState getState() {
        return mState;
    }

    public void setState(FormRequestState mState) {
        this.mState = mState;
    }

    public String getFormId() {
        return mFormId;
    }

    public void setFormId(String mFormId) {
        this.mFormId = mFormId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }
}
