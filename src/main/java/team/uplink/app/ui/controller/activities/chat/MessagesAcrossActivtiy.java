/*
 * Opens a tapped chat media message in a viewer. MediaClickListener.onClick branches on the
 * message type. An image opens in PhotoActivity once its local file exists. A video opens in
 * VideoActivity once the file exists and its download status is DOWNLOADED. A file opens either in
 * ChatPdfActivity, for a PDF when UiSettings allows it, or in another app through a FileProvider
 * content URI. The in-app viewers get the message id, media source and topic as extras, and the
 * photo and video viewers also get the type value. A null message, any other type, or media that
 * is not yet available does nothing.
 */
package team.uplink.app.ui.controller.activities.chat;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import team.uplink.app.MyApplication;
import team.uplink.app.model.util.DataUtils;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.ui.UiSettings;
import team.uplink.app.ui.controller.activities.BaseActivity;
import team.uplink.app.ui.controller.activities.misc.ChatPdfActivity;
import team.uplink.app.ui.controller.activities.misc.PhotoActivity;
import team.uplink.app.ui.controller.activities.misc.VideoActivity;

public class MessagesAcrossActivtiy extends BaseActivity {

    /**
     * A plain inner class rather than an Android listener interface; it needs the enclosing
     * activity as the Context for its intents and for startActivity.
     */
    public class MediaClickListener {
        public void onClick(CommMessage message) {
            if (message != null) {
                switch (message.getType()) {
                    case IMAGE:
                        MediaMessage mediaMessage = (MediaMessage) message;
                        // For images only the file's presence is checked; unlike videos, the
                        // download status is not consulted.
                        String path = MediaUtils.Storage.getMediaMessageStoragePath(mediaMessage, false);

                        if (MediaUtils.fileExists(path)) {
                            Intent photoIntent = new Intent(MessagesAcrossActivtiy.this, PhotoActivity.class);
                            photoIntent.putExtra("id", message.getId());
                            photoIntent.putExtra("media_src", mediaMessage.getMediaSrc());
                            photoIntent.putExtra("topic", message.getTopic());
                            photoIntent.putExtra("type", message.getType().getValue());
                            startActivity(photoIntent);
                        }
                        break;

                    case VIDEO:
                        mediaMessage = (MediaMessage)message;
                        path = MediaUtils.Storage.getMediaMessageStoragePath(mediaMessage, false);

                        // Both checks must pass, so a video whose file exists but whose status is
                        // anything other than DOWNLOADED is not played.
                        if (MediaUtils.fileExists(path) && mediaMessage.getDownloadStatus() == MediaDownloadStatus.DOWNLOADED) {
                            Intent videoIntent = new Intent(MessagesAcrossActivtiy.this, VideoActivity.class);
                            videoIntent.putExtra("id", message.getId());
                            videoIntent.putExtra("media_src", mediaMessage.getMediaSrc());
                            videoIntent.putExtra("topic", message.getTopic());
                            videoIntent.putExtra("type", message.getType().getValue());
                            startActivity(videoIntent);
                        }
                        break;

                    case FILE:
                        mediaMessage = (MediaMessage)message;
                        // Only the two listed statuses, where the file is on the device, open it;
                        // any other status falls through and nothing happens.
                        switch (mediaMessage.getDownloadStatus()) {
                            case DOWNLOADED:
                            case VALIDATED:
                                String fileMime = DataUtils.getMimeType(mediaMessage.getMediaSrc());
                                // The PDF viewer is used only when the setting is on and the MIME
                                // type derived from the media source name is application/pdf,
                                // compared ignoring case; every other case goes to an external
                                // app.
                                if (UiSettings.SHOW_PDF_IN_APP && fileMime.equalsIgnoreCase("application/pdf")) {
                                    Intent intent = new Intent(MessagesAcrossActivtiy.this, ChatPdfActivity.class);
                                    intent.putExtra("id", message.getId());
                                    intent.putExtra("media_src", mediaMessage.getMediaSrc());
                                    intent.putExtra("topic", message.getTopic());
                                    startActivity(intent);
                                } else {
                                    // Let an external app open the file through the FileProvider
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Without this read grant, the receiving app could not open
                                    // the content URI issued by the provider.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    File file = new File(MediaUtils.Storage.getMediaMessageStoragePath(mediaMessage, false));
                                    // The authority is the package name plus ".provider". It has
                                    // to match the app's declared provider, or getUriForFile
                                    // throws IllegalArgumentException.
                                    Uri uri = FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getApplicationContext().getPackageName() + ".provider", file);
                                    intent.setDataAndType(uri, "*/*");
                                    startActivity(intent);
                                }
                                break;
                        }
                        break;

                }
            }
        }
    }

}
