/*
 * Represents an administrative chat message: a CommMessage fixed to MessageType.ADMIN that adds an
 * admin subtype and an object id, both written to JSON. The factory methods build the id by
 * joining the current milliseconds, the topic and the sender, and differ only in the timestamp
 * they store: the current time in microseconds, -1, or a value from the caller. Admin messages are
 * always built with no forwarded-from value.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.DoneMark;
import team.uplink.app.mqtt.objects.enums.AdminMessageType;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;

public class AdminCommMessage extends CommMessage {

    /**
     * Admin subtype, written to JSON under key "y"; set at construction and changeable later
     * through setAdminMessageType.
     */
    @Expose
    @SerializedName("y")
    private AdminMessageType mAdminMessageType;

    /**
     * Object id supplied by the caller, written to JSON under key "o"; the class stores it without
     * checking it.
     */
    @Expose
    @SerializedName("o")
    private String mObjectId;

    public AdminCommMessage(String id, String clientId, String senderId, String displayName, String topic,
                            long timestamp, String text, MessageStatus status, long userImgTimestamp,
                            AdminMessageType type, String objectId) {
        // The trailing null is the forwarded-from argument, so a new admin message never carries a
        // forwarded origin; update timestamp and done marks stay unset here.
        super(MessageType.ADMIN, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp, null);
        mAdminMessageType = type;
        mObjectId = objectId;
    }

    public AdminCommMessage(String id, String clientId, String senderId, String displayName, String topic,
                            long timestamp, String text, MessageStatus status, long userImgTimestamp,
                            AdminMessageType type, String objectId, long updateTimestamp, List<DoneMark> doneMarks) {
        // Same as the constructor above, but also carries an update timestamp and a done-mark
        // list, for example when a stored message is rebuilt.
        super(MessageType.ADMIN, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp, updateTimestamp, doneMarks, null);
        mAdminMessageType = type;
        mObjectId = objectId;
    }

    public static AdminCommMessage createNewMessage(String topic, String sender, String senderId, String displayName,
                                                    String text, MessageStatus status, long userImgTimestamp,
                                                    AdminMessageType type, String objectId) {
        // Example: at 5000 ms with topic "t1" and sender "c9" the id is "5000t1c9". Two calls in
        // the same millisecond with the same topic and sender give the same id, and equals() then
        // treats the messages as one. The clock is read again for the timestamp, so that value may
        // fall in a later millisecond than the id.
        String id = System.currentTimeMillis() + topic + sender;
        // Timestamp in microseconds
        return new AdminCommMessage(id, sender, senderId, displayName, topic, System.currentTimeMillis() * 1000,
                text, status, userImgTimestamp, type, objectId);
    }

    /**
     * The timestamp is stored as -1. Because compareTo sorts by descending timestamp, this message
     * sorts after every message with a non-negative timestamp.
     */
    public static AdminCommMessage createNewGroupCreatedMessage(String topic, String sender, String senderId, String displayName,
                                                                String text, MessageStatus status, long userImgTimestamp,
                                                                AdminMessageType type, String objectId) {
        String id = System.currentTimeMillis() + topic + sender;
        return new AdminCommMessage(id, sender, senderId, displayName, topic, -1,
                text, status, userImgTimestamp, type, objectId);
    }

    /**
     * The caller's timestamp is stored as given, with no unit conversion, but the id still comes
     * from the current clock and not from that timestamp.
     */
    public static AdminCommMessage createNewMessage(String topic, String sender, String senderId, String displayName,
                                                    long timestamp, String text, MessageStatus status, long userImgTimestamp,
                                                    AdminMessageType type, String objectId) {
        String id = System.currentTimeMillis() + topic + sender;
        return new AdminCommMessage(id, sender, senderId, displayName, topic, timestamp,
                text, status, userImgTimestamp, type, objectId);
    }

    public AdminMessageType getAdminMessageType() {
        return mAdminMessageType;
    }

    public void setAdminMessageType(AdminMessageType adminMessageType) {
        mAdminMessageType = adminMessageType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }
}
