/*
 * Carries a list of Form objects under "f" in a response whose type the constructor fixes to
 * ALL_FORMS. The status code and the message id of the request it answers come along with the
 * list.
 */
package team.uplink.app.mqtt.objects.messages.form;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.Form;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: All forms response
 *
 */
public class AllFormsResponse extends ResponseWithStatusCodeAndIdMessage {

    @SerializedName("f")
    private List<Form> mForms;

    public AllFormsResponse(StatusCode statusCode,
                            List<Form> forms,
                            long messageId) {
        super(MessageType.ALL_FORMS, statusCode, messageId);

        mForms = forms;
    }

    public List<Form> getForms() {
        return mForms;
    }
}
