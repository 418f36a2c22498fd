package team.uplink.app.mqtt.bcreceiver;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;

/**
 * Hears the outcome of every upload of the app (registered once by MyApplication). A chat upload
 * has its message's id as upload id: when it completes the message leaves UPLOADING (its file is
 * on the device) and its open chat shows it; when it fails or is cancelled the message is marked
 * TRANSMISSION_FAILED and the upload error is broadcast. Other uploads are left alone.
 */
public class UploadStatusReceiver extends UploadServiceBroadcastReceiver {

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // An upload id that matches no stored media message gives null, and the upload is ignored.
        MediaMessage message = getMediaMessage(uploadInfo);
        if (message != null) {
            // The status is set before storing and the broadcast comes last, so a chat that
            // reloads reads DOWNLOADED.
            message.setDownloadStatus(MediaDownloadStatus.DOWNLOADED);
            DbChatsManager.insertMessage(message);
            MessageBroadcaster.broadcastChatMessage(message);
        }
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // Error and cancel end the same way.
        markFailed(uploadInfo);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        markFailed(uploadInfo);
    }

    private static void markFailed(UploadInfo uploadInfo) {
        MediaMessage message = getMediaMessage(uploadInfo);
        if (message != null) {
            message.setDownloadStatus(MediaDownloadStatus.TRANSMISSION_FAILED);
            DbChatsManager.insertMessage(message);
            // The topic and the message id let the open chat find the failed message.
            MessageBroadcaster.broadcastFileUploadError(message.getTopic(), message.getId());
        }
    }

    /**
     * The stored media message whose id is the upload id, or null.
     */
    private static MediaMessage getMediaMessage(UploadInfo uploadInfo) {
        CommMessage message = DbChatsManager.getMessage(uploadInfo.getUploadId());
        // instanceof also rejects null, so a missing message and a non-media one both give null.
        return message instanceof MediaMessage ? (MediaMessage) message : null;
    }
}
