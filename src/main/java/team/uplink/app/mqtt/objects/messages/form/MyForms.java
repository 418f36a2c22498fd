/*
 * Request that sends nothing but its inherited message id under "j".
 */
package team.uplink.app.mqtt.objects.messages.form;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: My forms
 *
 */
public class MyForms extends BaseIdMessage {

    public MyForms(long requestId) {
        super(requestId);
    }

}
