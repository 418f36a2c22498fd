/*
 * Message with no payload of its own beyond the request id held by BaseIdMessage.
 */
package team.uplink.app.mqtt.objects.messages.form;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: My form requests
 *
 */
public class MyFormRequests extends BaseIdMessage {

    public MyFormRequests(long requestId) {
        super(requestId);
    }

}
