/*
 * Represents a plain text chat message: a CommMessage fixed to MessageType.TEXT with no fields of
 * its own. Its two constructors match CommMessage's and differ only in whether an update timestamp
 * and done marks are set.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import java.util.List;

import team.uplink.app.model.objects.DoneMark;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;

public class TextMessage extends CommMessage {

    /**
     * Leaves the update timestamp at 0 and the done marks null.
     */
    public TextMessage(String id, String clientId, String senderId, String displayName, String topic,
                       long timestamp, String text, MessageStatus status, long userImgTimestamp, String forwardedFrom) {
        super(MessageType.TEXT, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp,
                forwardedFrom);
    }

    /**
     * Used when the update timestamp and done marks are known, for example when rebuilding a
     * stored message.
     */
    public TextMessage(String id, String clientId, String senderId, String displayName, String topic,
                       long timestamp, String text, MessageStatus status, long userImgTimestamp, long updateTimestamp,
                       List<DoneMark> doneMarks, String forwardedFrom) {
        super(MessageType.TEXT, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp,
                updateTimestamp, doneMarks, forwardedFrom);
    }
}
