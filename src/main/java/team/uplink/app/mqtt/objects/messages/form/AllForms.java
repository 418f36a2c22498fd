/*
 * Request for all forms that sends nothing but its message id under "j".
 */
package team.uplink.app.mqtt.objects.messages.form;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: All forms
 *
 */
public class AllForms extends BaseIdMessage {

    public AllForms(long requestId) {
        super(requestId);
    }

}
