/*
 * Represents a typing indicator: its id is the negated current milliseconds as a string (5000 ms
 * gives "-5000"), and its timestamps are -1 with all other fields null.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import team.uplink.app.mqtt.objects.enums.MessageType;

public class TypingChatMessage extends CommMessage {

    public TypingChatMessage() {
        super(MessageType.TYPING, String.valueOf(-System.currentTimeMillis()), null, null, null, null, -1, null, null, -1, null);
    }

}
