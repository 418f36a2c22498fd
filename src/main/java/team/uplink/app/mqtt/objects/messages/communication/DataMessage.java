/*
 * Represents a file message: a MediaMessage fixed to MessageType.FILE, for which MediaMessage
 * builds a media object of type FILE. Both constructors only forward their arguments, and the
 * longer one also carries an update timestamp and done marks.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import java.util.List;

import team.uplink.app.model.objects.DoneMark;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;

public class DataMessage extends MediaMessage {

    /**
     * This constructor has no mediaSrc parameter. It passes text in that position, so the media
     * source starts out equal to the message text until setMediaSrc changes it.
     */
    public DataMessage(String id, String clientId, String senderId, String displayName, String topic,
                       long timestamp, String text, byte[] media, MediaDownloadStatus mediaDownloadProgress,
                       String mediaName, MessageStatus status, long userImgTimestamp, String forwardedFrom) {
        super(MessageType.FILE, id, clientId, senderId, displayName, topic, timestamp, text, text, media,
                mediaDownloadProgress, mediaName, status, userImgTimestamp, forwardedFrom);
    }

    public DataMessage(String id, String clientId, String senderId, String displayName, String topic,
                       long timestamp, String text, String mediaSrc, byte[] media, MediaDownloadStatus mediaDownloadProgress,
                       String mediaName, MessageStatus status, long userImgTimestamp, long updateTimestamp,
                       List<DoneMark> doneMarks, String forwardedFrom) {
        // Takes an explicit mediaSrc, separate from the text, as well as the update timestamp and
        // done marks.
        super(MessageType.FILE, id, clientId, senderId, displayName, topic, timestamp, text, mediaSrc, media,
                mediaDownloadProgress, mediaName, status, userImgTimestamp, updateTimestamp, doneMarks, forwardedFrom);
    }

}
