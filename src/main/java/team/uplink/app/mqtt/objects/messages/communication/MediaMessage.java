/*
 * Adds a media object, written to JSON under key "m", to a chat message, along with a local
 * download status. Both constructors turn the message type into a media type and build the media
 * object only for IMAGE, VIDEO and FILE. Every media getter and setter reads or writes through
 * that object. The image, video and file subclasses supply the type, so in practice the object is
 * always created.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.DoneMark;
import team.uplink.app.model.objects.enums.MediaType;
import team.uplink.app.model.objects.media.BaseMedia;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;

public class MediaMessage extends CommMessage {

    /**
     * Built in the constructor from the source, preview bytes and name. It stays null when the
     * message type is not IMAGE, VIDEO or FILE.
     */
    @Expose
    @SerializedName("m")
    private BaseMedia mMedia;

    /**
     * Transient download status; Gson leaves it out by default, so it is lost when the message
     * goes through JSON.
     */
    private transient MediaDownloadStatus mDownloadStatus;

    public MediaMessage(MessageType type, String id, String clientId, String senderId, String displayName, String topic,
                        long timestamp, String text, String mediaSrc, byte[] media, MediaDownloadStatus mediaDownloadProgress,
                        String mediaName, MessageStatus status, long userImgTimestamp, String forwardedFrom) {
        super(type, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp, forwardedFrom);

        MediaType mediaType = null;
        // Any other message type leaves mediaType null, so no media object is created and the
        // media accessors below then throw NullPointerException.
        switch (type) {
            case IMAGE:
                mediaType = MediaType.IMAGE;
                break;
            case VIDEO:
                mediaType = MediaType.VIDEO;
                break;
            case FILE:
                mediaType = MediaType.FILE;
                break;
        }
        if (mediaType != null) {
            mMedia = new BaseMedia(mediaType, mediaSrc, media, mediaName);
        }

        // Stored apart from the media object so that it stays local and is never serialized with
        // it.
        mDownloadStatus = mediaDownloadProgress;
    }

    public MediaMessage(MessageType type, String id, String clientId, String senderId, String displayName, String topic,
                        long timestamp, String text, String mediaSrc, byte[] media, MediaDownloadStatus mediaDownloadProgress,
                        String mediaName, MessageStatus status, long userImgTimestamp, long updateTimestamp, List<DoneMark> doneMarks,
                        String forwardedFrom) {
        super(type, id, clientId, senderId, displayName, topic, timestamp, text, status, userImgTimestamp, updateTimestamp,
                doneMarks, forwardedFrom);

        // Same mapping as the shorter constructor; the two switch blocks must be changed together
        // to stay in step.
        MediaType mediaType = null;
        switch (type) {
            case IMAGE:
                mediaType = MediaType.IMAGE;
                break;
            case VIDEO:
                mediaType = MediaType.VIDEO;
                break;
            case FILE:
                mediaType = MediaType.FILE;
                break;
        }
        if (mediaType != null) {
            mMedia = new BaseMedia(mediaType, mediaSrc, media, mediaName);
        }

        mDownloadStatus = mediaDownloadProgress;
    }

    /**
     * The accessors from here on call straight through to mMedia and have no null check, so they
     * work only when the constructor built the media object.
     */
    public MediaType getMediaType() {
        return mMedia.getType();
    }

    public String getMediaSrc() {
        return mMedia.getSrc();
    }

    public void setMediaSrc(String src) {
        mMedia.setSrc(src);
    }

    /**
     * The preview is the byte array given to the constructor as media. This getter and its setter
     * pass the same array through without copying it.
     */
    public byte[] getMediaPreview() {
        return mMedia.getPreview();
    }

    public void setMediaPreview(byte[] preview) {
        mMedia.setPreview(preview);
    }

    public String getMediaName() {
        return mMedia.getName();
    }

    public void setMediaName(String name) {
        mMedia.setName(name);
    }

    public MediaDownloadStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(MediaDownloadStatus status) {
        mDownloadStatus = status;
    }
}
