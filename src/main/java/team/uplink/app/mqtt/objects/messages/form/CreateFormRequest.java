/*
 * Builds a form-creation message holding a form id under key "i" and a JsonObject of values under
 * key "v", with the request id kept by BaseIdMessage.
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Create form request
 *
 */
public class CreateFormRequest extends BaseIdMessage {

    @SerializedName("i")
    private String mFormId;
    @SerializedName("v")
    private JsonObject mValues;

    public CreateFormRequest(String formId,
                             JsonObject values,
                             long requestId) {
        super(requestId);

        mFormId = formId;
        // Only the reference is stored, so later changes the caller makes to that JsonObject show
        // up in this message when it is serialized.
        mValues = values;
    }

    // Getters & Setters

    public String getFormId() {
        return mFormId;
    }

    public void setFormId(String mFormId) {
        this.mFormId = mFormId;
    }

    public JsonObject getValues() {
        return mValues;
    }

    public void setValues(JsonObject mValues) {
        this.mValues = mValues;
    }
}
