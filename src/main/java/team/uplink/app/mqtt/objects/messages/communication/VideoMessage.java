/*
 * Represents a video message: a MediaMessage fixed to MessageType.VIDEO, for which MediaMessage
 * builds a media object of type VIDEO from the source, preview bytes and name. Each constructor
 * only forwards its arguments, and the second also carries an update timestamp and a done-mark
 * list.
 */
package team.uplink.app.mqtt.objects.messages.communication;

import java.util.List;

import team.uplink.app.model.objects.DoneMark;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;

public class VideoMessage extends MediaMessage {

    /**
     * The download status passed here is kept on the message itself, not in the media object, and
     * is not written to JSON.
     */
    public VideoMessage(String id, String clientId, String senderId, String displayName, String topic,
                        long timestamp, String text, String mediaSrc, byte[] media,
                        MediaDownloadStatus mediaDownloadProgress, String mediaName, MessageStatus status,
                        long userImgTimestamp, String forwardedFrom) {
        super(MessageType.VIDEO, id, clientId, senderId, displayName, topic, timestamp, text, mediaSrc, media,
                mediaDownloadProgress, mediaName, status, userImgTimestamp, forwardedFrom);
    }

    public VideoMessage(String id, String clientId, String senderId, String displayName, String topic,
                        long timestamp, String text, String mediaSrc, byte[] media,
                        MediaDownloadStatus mediaDownloadProgress, String mediaName, MessageStatus status,
                        long userImgTimestamp, long updateTimestamp, List<DoneMark> doneMarks, String forwardedFrom) {
        // Same as the constructor above, plus the update timestamp and done marks that CommMessage
        // stores under keys "a" and "q".
        super(MessageType.VIDEO, id, clientId, senderId, displayName, topic, timestamp, text, mediaSrc, media,
                mediaDownloadProgress, mediaName, status, userImgTimestamp, updateTimestamp, doneMarks, forwardedFrom);
    }

}
