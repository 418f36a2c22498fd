/*
 * Holds the shared fields of a chat message and defines how messages are ordered and compared.
 * Each serialized field has a one-letter JSON key, while status, user-image timestamp and download
 * progress are transient, so Gson leaves them out by default and they exist only on the local
 * object. Messages sort newest first by timestamp, and equality and hashing depend only on the id.
 * Subclasses call one of the two constructors; the longer one runs the shorter one and then adds
 * the update timestamp and done marks.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.DoneMark;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.BaseResponseMessage;

public class CommMessage extends BaseResponseMessage implements Comparable<CommMessage> {

    /**
     * Message id, key "i"; equals and hashCode use only this field, so changing it through setId
     * while the message sits in a hash set or map leaves the entry stranded under its old hash.
     */
    @SerializedName("i")
    private String mId;

    @SerializedName("c")
    private String mClientId;

    /**
     * The constructors store their senderId argument here, key "u", not in mSenderId.
     */
    @SerializedName("u")
    private String mUserId;

    @SerializedName("b")
    private String mDisplayName;

    @SerializedName("p")
    private String mTopic;

    /**
     * Sort key for compareTo, key "x". The AdminCommMessage factory writes microseconds here, and
     * -1 marks messages with no real send time.
     */
    @SerializedName("x")
    private long mTimestamp;

    @Expose
    @SerializedName("t")
    private String mText;

    /**
     * No constructor sets this field; it stays null until setSenderId is called.
     */
    @Expose
    @SerializedName("s")
    private String mSenderId;

    /**
     * Transient: Gson skips it by default, so the value never leaves the device in JSON.
     */
    private transient long mUserImgTimestamp;

    @SerializedName("f")
    private String mForwardedFrom;

    /**
     * Key "a"; stays 0 when the shorter constructor is used.
     */
    @SerializedName("a")
    private long mUpdateTimestamp;

    /**
     * Key "q"; stays null when the shorter constructor is used, so callers must allow for a null
     * list.
     */
    @SerializedName("q")
    private List<DoneMark> mDoneMarks;

    /**
     * Local delivery state; transient, so a message read back from JSON has a null status until it
     * is set.
     */
    private transient MessageStatus mStatus;

    /**
     * Transient; starts at 0 and is changed only through setDownloadProgress.
     */
    private transient int mDownloadProgress;

    public CommMessage(MessageType type, String id, String clientId, String senderId, String displayName, String topic,
                       long timestamp, String text, MessageStatus status, long userImgTimestamp, String forwardedFrom) {
        super(type);
        mId = id;
        mClientId = clientId;
        mUserId = senderId;
        mDisplayName = displayName;
        mTopic = topic;
        mTimestamp = timestamp;
        mText = text;
        mStatus = status;
        mUserImgTimestamp = userImgTimestamp;
        mForwardedFrom = forwardedFrom;
        mDownloadProgress = 0;
    }

    public CommMessage(MessageType type, String id, String clientId, String senderId, String displayName, String topic,
                       long timestamp, String text, MessageStatus status, long userImgTimestamp, long updateTimestamp,
                       List<DoneMark> doneMarks, String forwardedFrom) {
        // Runs the shorter constructor first, so every shared field is set the same way before the
        // two extra fields are added.
        this(type, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp, forwardedFrom);
        mUpdateTimestamp = updateTimestamp;
        mDoneMarks = doneMarks;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public MessageStatus getStatus() {
        return mStatus;
    }

    public void setStatus(MessageStatus status) {
        mStatus = status;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public long getUserImgTimestamp() {
        return mUserImgTimestamp;
    }

    public void setUserImgTimestamp(long userImgTimestamp) {
        mUserImgTimestamp = userImgTimestamp;
    }

    public long getUpdateTimestamp() {
        return mUpdateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        mUpdateTimestamp = updateTimestamp;
    }

    public List<DoneMark> getDoneMarks() {
        return mDoneMarks;
    }

    public void setDoneMarks(List<DoneMark> doneMarks) {
        mDoneMarks = doneMarks;
    }

    public String getForwardedFrom() {
        return mForwardedFrom;
    }

    public void setForwardedFrom(String forwardedFrom) {
        mForwardedFrom = forwardedFrom;
    }

    @Override
    public int compareTo(CommMessage another) {
        // The arguments are reversed (the other message's timestamp is compared with this one's),
        // so larger timestamps sort first: timestamps 100 and 300 sort as 300, 100.
        return Long.valueOf(another.getTimestamp()).compareTo(getTimestamp());
    }

    /**
     * Identity is the id alone; a message whose id is not set yet equals only itself, and null or
     * any other class is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof CommMessage && mId != null && mId.equals(((CommMessage) obj).getId()));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes. All messages with a null id hash to 0,
        // but each of them is equal only to itself.
        return mId == null ? 0 : mId.hashCode();
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }
}
