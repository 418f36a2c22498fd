/*
 * A single callback that receives the CommMessage a long click was on.
 */
package team.uplink.app.model.listeners;

import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

public interface LongClickedOnMessageListener {

    void onLongClickedOnMessage(CommMessage message);
}
