/*
 * Uploads chat media, profile pictures and data documents as multipart requests, and starts
 * download tasks. Each upload builds a MultipartUploadRequest with a UTF-8 charset, a notification
 * config, a retry limit and a Basic Authorization header, then adds the file and form parameters
 * and calls startUpload. Still images are decoded to a scaled bitmap and re-encoded as JPEG into a
 * temp file, so that copy is sent rather than the source. sendMediaMessage derives a file name and
 * dispatches by message type, and most chat upload failures mark the stored message
 * TRANSMISSION_FAILED and broadcast an error.
 */
package team.uplink.app.model.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import net.gotev.uploadservice.MultipartUploadRequest;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.asynctasks.GetChatMediaTask;
import team.uplink.app.model.asynctasks.GetDataTask;
import team.uplink.app.model.asynctasks.GetMediaTask;
import team.uplink.app.model.asynctasks.GetNewsVideoTask;
import team.uplink.app.model.asynctasks.GetProfileImageTask;
import team.uplink.app.model.helper.CryptoHelper;
import team.uplink.app.model.helper.RealPathUtil;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.enums.MediaType;
import team.uplink.app.model.objects.enums.UploadType;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;

public class MediaManager {
    public static final String PREVIEW_SUFFIX = "-preview.jpeg";

    /**
     * Lazily created shared instance; see getInstance.
     */
    private static MediaManager sMediaManager = null;

    /**
     * Recorded and returned only through the accessors below; no upload method uses them.
     */
    private String mLastPictureTakenPath;
    private String mLastVideoTakenPath;

    // SINGLETON ---------------------------------------------------------------------------------
    private MediaManager(){
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static MediaManager getInstance(){
        if(sMediaManager == null)
            sMediaManager = new MediaManager();

        return sMediaManager;
    }
    // -------------------------------------------------------------------------------------------

    public String getLastPictureTakenPath() {
        return mLastPictureTakenPath;
    }

    public void setLastPictureTakenPath(String lastPictureTakenPath) {
        this.mLastPictureTakenPath = lastPictureTakenPath;
    }

    public String getLastVideoTakenPath() {
        return mLastVideoTakenPath;
    }

    public void setLastVideoTakenPath(String lastVideoTakenPath) {
        mLastVideoTakenPath = lastVideoTakenPath;
    }

    /**
     * Scales the image at imagePath, re-encodes it as JPEG into a cache temp file and sends it as
     * field "ppic" to the user's profile URL. userId serves as both the upload id and the
     * notification key. Any exception, including a failed decode or write, broadcasts
     * UNKNOWN_ERROR for IMAGE instead of propagating.
     */
    public void uploadUserProfileImg(String userId, String imagePath){
        MultipartUploadRequest request;

        try {
            // Save scaled bitmap as temp image
            File dir = MyApplication.getContext().getCacheDir();
            // The suffix has no dot, so the name is the salt prefix, then the random digits from
            // createTempFile, then "jpg" directly.
            File img = File.createTempFile(CryptoHelper.getSalt(), "jpg", dir);
            Bitmap bitmap = MediaUtils.getScaledBitmap(imagePath);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(img.getAbsolutePath());
                // The size reduction comes only from the scaling in getScaledBitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, CompanySettings.Media.Image.IMAGE_QUALITY, out);
            } finally {
                // Closing in finally releases the file handle even if compress throws, and that
                // exception still reaches the outer catch.
                if (out != null) {
                    out.close();
                }
            }

            // Create request
            request = new MultipartUploadRequest(MyApplication.getContext(), userId, MediaUtils.getUserProfileUrl(userId))
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(userId, UploadType.USER_PROFILE))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(img.getAbsolutePath(), "ppic", null, "image/*");
            request.startUpload();

            // The bitmap is only needed to write the temp file, so it is recycled once the upload
            // has been handed off; the upload reads from the file.
            bitmap.recycle();

        } catch (Exception e){
            MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, MessageType.IMAGE);
        }
    }

    /**
     * Same flow as uploadUserProfileImg, but for a group. The temp file goes in the app files
     * directory, the field is "gpic", and the topic is both the upload id and an extra "topic"
     * parameter.
     */
    public void uploadGroupProfileImg(String topic, String imagePath){
        MultipartUploadRequest request;

        try {
            // Save scaled bitmap as temp image
            File dir = MyApplication.getContext().getFilesDir();
            File img = File.createTempFile(CryptoHelper.getSalt(), "jpg", dir);
            Bitmap bitmap = MediaUtils.getScaledBitmap(imagePath);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(img.getAbsolutePath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, CompanySettings.Media.Image.IMAGE_QUALITY, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            // Create request
            request = new MultipartUploadRequest(MyApplication.getContext(), topic, MediaUtils.getGroupProfileUrl(topic))
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(topic, UploadType.GROUP_PROFILE))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(img.getAbsolutePath(), "gpic", null, "image/*");
            request.addParameter("topic", topic);
            request.startUpload();

            bitmap.recycle();

        } catch (Exception e){
            MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, MessageType.IMAGE);
        }
    }

    /**
     * Chooses the upload file name, then dispatches on message type. With no mimeType, the name is
     * the part of getMediaName after its last separator, so "/sdcard/pics/a.jpg" gives "a.jpg"; a
     * trailing separator, or none at all, keeps the whole string. With a mimeType, the same split
     * applies to it, so "image/png" gives "png". Message types other than IMAGE, VIDEO and FILE
     * send nothing.
     */
    public void sendMediaMessage(MediaMessage msg, String mimeType){
        String filename = "";
        if(mimeType == null || mimeType.length() == 0) {
            int lastSlashIndex = msg.getMediaName().lastIndexOf(File.separator);
            if(lastSlashIndex >= 0 && lastSlashIndex < msg.getMediaName().length() - 1){
                filename = msg.getMediaName().substring(lastSlashIndex + 1);
            }else {
                filename = msg.getMediaName();
            }
        }else {
            int lastSlashIndex = mimeType.lastIndexOf(File.separator);
            if(lastSlashIndex >= 0 && lastSlashIndex < mimeType.length() - 1){
                filename = mimeType.substring(lastSlashIndex + 1);
            }else {
                filename = mimeType;
            }
        }

        if(filename == null)
            return;

        switch (msg.getType()){
            case IMAGE:
                // A GIF is sent as-is, without scaling or JPEG re-encoding, when RealPathUtil
                // reports image/gif for either the source path or the derived name; otherwise the
                // image is re-encoded.
                if("image/gif".equals(RealPathUtil.getMimeType(Uri.fromFile(new File(msg.getMediaSrc())))) || "image/gif".equals(RealPathUtil.getMimeType(Uri.fromFile(new File(filename))))) {
                    sendGifMessage(msg.getMediaSrc(), msg.getTopic(), msg.getId(), filename);
                }else
                    sendImageMessage(msg.getMediaSrc(), msg.getTopic(), msg.getId(), filename);
                break;
            case VIDEO:
                sendVideoMessage(msg.getMediaSrc(), msg.getTopic(), msg.getId(), filename);
                break;
            case FILE:
                sendFileMessage(msg.getMediaSrc(), msg.getTopic(), msg.getId(), filename);
                break;
        }
    }

    /**
     * Sends the file at mediaPath unchanged as field "m" under the derived name. "x" carries the
     * topic, "t" the FILE type value and "s" the message id, which is also the upload id.
     */
    private void sendFileMessage(String mediaPath, String topic, String msgId, String filename){
        MultipartUploadRequest request;

        try {
            // Create request
            request = new MultipartUploadRequest(MyApplication.getContext(), msgId, MediaUtils.getChatMessagePostUrl())
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(msgId, UploadType.CHAT_MESSAGE))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(mediaPath, "m", filename, null);
            request.addParameter("x", topic);
            request.addParameter("t", MessageType.getValue(MessageType.FILE));
            request.addParameter("s", msgId);
            request.startUpload();

        } catch (Exception e) {
            // Only exceptions thrown while building or starting the request land here. The stored
            // message is reloaded, marked TRANSMISSION_FAILED and written back so the chat shows
            // the failure, then a file upload error is broadcast for its topic and id.
            CommMessage msg = DbChatsManager.getMessage(msgId);
            ((MediaMessage)msg).setDownloadStatus(MediaDownloadStatus.TRANSMISSION_FAILED);
            DbChatsManager.insertMessage(msg);
            MessageBroadcaster.broadcastFileUploadError(msg.getTopic(), msg.getId());
        }
    }

    /**
     * Videos must be under MAX_VIDEO_SIZE_MB megabytes before sendCheckedVideo is called.
     * Oversized videos mark the message TRANSMISSION_FAILED, broadcast an upload error and show a
     * snackbar naming the limit.
     */
    private void sendVideoMessage(String mediaPath, String topic, String msgId, String filename){
        // Compression support is read from default shared preferences under the ffmpeg_supported
        // key string, and is false when it was never set.
        boolean compressionSupported = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(MyApplication.getContext().getString(R.string.ffmpeg_supported), false);

        String videoPath = mediaPath;
        if(compressionSupported) {
            // An empty name gets a random salt plus ".mp4", which decides both which cache file is
            // looked up below and the name it is uploaded under.
            if (filename.length() == 0)
                filename = CryptoHelper.getSalt() + ".mp4";

            // With compression supported, the cache-directory copy named filename is what gets
            // uploaded, not mediaPath, as long as that copy exists; else mediaPath is measured
            // and uploaded.
            File video = new File(MyApplication.getContext().getCacheDir() + File.separator + filename);

            if (video.exists())
                videoPath = video.getAbsolutePath();
        }

        // Integer division truncates to whole megabytes. A 157,286,399-byte file gives 149 and
        // passes, while exactly 150 MiB gives 150 and is rejected.
        if((new File(videoPath).length()/MediaUtils.BYTES_IN_MB) < CompanySettings.MAX_VIDEO_SIZE_MB)
            sendCheckedVideo(videoPath, topic, msgId, filename);
        else {
            // Handled like a failed upload plus a snackbar; no request is built.
            CommMessage msg = DbChatsManager.getMessage(msgId);
            ((MediaMessage)msg).setDownloadStatus(MediaDownloadStatus.TRANSMISSION_FAILED);
            DbChatsManager.insertMessage(msg);
            MessageBroadcaster.broadcastFileUploadError(msg.getTopic(), msg.getId());
            MessageBroadcaster.broadcastSnackbarMessage(String.format(MyApplication.getContext().getString(R.string.video_too_large), CompanySettings.MAX_VIDEO_SIZE_MB));
        }
    }

    /**
     * Like sendFileMessage but typed as IMAGE, so the original GIF bytes reach the server
     * unchanged.
     */
    private void sendGifMessage(String mediaPath, String topic, String msgId, String filename){
        MultipartUploadRequest request;

        try {
            // Create request
            request = new MultipartUploadRequest(MyApplication.getContext(), msgId, MediaUtils.getChatMessagePostUrl())
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(topic, UploadType.CHAT_MESSAGE))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(mediaPath, "m", filename, null);
            request.addParameter("x", topic);
            request.addParameter("t", MessageType.getValue(MessageType.IMAGE));
            request.addParameter("s", msgId);
            request.startUpload();

        } catch (Exception e) {
            CommMessage msg = DbChatsManager.getMessage(msgId);
            ((MediaMessage)msg).setDownloadStatus(MediaDownloadStatus.TRANSMISSION_FAILED);
            DbChatsManager.insertMessage(msg);
            MessageBroadcaster.broadcastFileUploadError(msg.getTopic(), msg.getId());
        }
    }

    /**
     * Re-encodes the image at mediaPath as a scaled JPEG in the cache directory under filename and
     * uploads that copy as field "m", typed IMAGE, with msgId as the upload id. Because filename
     * fixes the path, an existing cache file of the same name is overwritten.
     */
    private void sendImageMessage(String mediaPath, String topic, String msgId, String filename){
        MultipartUploadRequest request;

        Log.i("image","send image");

        try {
            // Create temp file path
            if(filename.length() == 0)
                filename = CryptoHelper.getSalt() + ".jpg";

            File img = new File(MyApplication.getContext().getCacheDir() + File.separator + filename);

            // Save scaled bitmap as temp image
            Bitmap bitmap = MediaUtils.getScaledBitmap(mediaPath);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(img.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, CompanySettings.Media.Image.IMAGE_QUALITY, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            // Create request
            request = new MultipartUploadRequest(MyApplication.getContext(), msgId, MediaUtils.getChatMessagePostUrl())
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(msgId, UploadType.CHAT_MESSAGE))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(img.getAbsolutePath(), "m", filename, null);
            request.addParameter("x", topic);
            request.addParameter("t", MessageType.getValue(MessageType.IMAGE));
            request.addParameter("s", msgId);
            request.startUpload();

            // Recycled after the JPEG is written and the upload started, as in the profile
            // uploads.
            bitmap.recycle();

        } catch (Exception e) {
            CommMessage msg = DbChatsManager.getMessage(msgId);
            ((MediaMessage)msg).setDownloadStatus(MediaDownloadStatus.TRANSMISSION_FAILED);
            DbChatsManager.insertMessage(msg);
            MessageBroadcaster.broadcastFileUploadError(msg.getTopic(), msg.getId());
        }
    }

    /**
     * Uploads a data document. The local file path is also the upload id; filename is the upload
     * file name. The "x" parameter is sent only when a tag is given. Failures broadcast a
     * CREATE_DATA error.
     */
    public void sendDocument(String path, Tag tag, String filename){

        try {
            // Create request
            MultipartUploadRequest request = new MultipartUploadRequest(MyApplication.getContext(), path, MediaUtils.getDataPostUrl())
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(path, UploadType.DATA))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(path, "m", filename, null);

            if(tag != null)
                request.addParameter("x", tag.getId());


            request.startUpload();

        } catch (Exception e) {
            MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, MessageType.CREATE_DATA);
        }

    }

    /**
     * Uploads a video that already passed the size check. Unlike the other chat uploads, a failure
     * here only broadcasts UNKNOWN_ERROR for VIDEO and leaves the stored message status as it was.
     */
    private void sendCheckedVideo(String videoPath, String topic, String msgId, String filename){
        MultipartUploadRequest request;

        try {
            // Create request
            request = new MultipartUploadRequest(MyApplication.getContext(), msgId, MediaUtils.getChatMessagePostUrl())
                    .setUtf8Charset()
                    .setNotificationConfig(MediaUtils.getUploadNotificationConfig(msgId, UploadType.CHAT_MESSAGE))
                    .setMaxRetries(MediaUtils.MAX_UPLOAD_RETRIES);

            // Add authorization header
            request.addHeader("Authorization", "Basic " + MediaUtils.getBase64AuthString());

            // Add file and start upload
            request.addFileToUpload(videoPath, "m", filename, null);
            request.addParameter("x", topic);
            request.addParameter("t", MediaType.getValue(MediaType.VIDEO));
            request.addParameter("s", msgId);
            request.startUpload();

        } catch (Exception e) {
            MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, MessageType.VIDEO);
        }
    }

    // MEDIA --------------------------------------------------------------------------------------------

    public String getTempFile(String name, String suffix, MessageType type){
        // Creates an empty temp file in the cache directory and returns its absolute path, or
        // null. suffix is split at its last dot, so "photo.jpg" gives the prefix "photo" and the
        // suffix ".jpg". A suffix like ".jpg" has its dot at index 0 and is rejected with an error
        // broadcast. createTempFile needs a prefix of at least three characters, so "ab.jpg"
        // throws and also ends in the error broadcast and null.
        String filename = null;

        // A null suffix throws on length() and ends in the catch, so the result is null.
        try {
            File storageDir = MyApplication.getContext().getCacheDir();

            if (suffix.length() == 0) {
                // Without a suffix no temp file is created and null is returned
                CryptoHelper.getSalt();
            } else {
                int ext = suffix.lastIndexOf("."); // Index of the extension dot

                if(ext > 0)
                    filename = File.createTempFile(suffix.substring(0, ext), suffix.substring(ext), storageDir).getAbsolutePath();
                else {
                    MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, type);
                }
            }

        } catch (Exception e){
            MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, type);
        }

        return filename;
    }

    /**
     * Maps a message type to a default extension. Types other than IMAGE, VIDEO and FILE give
     * null.
     */
    private String getDefaultSuffix(MessageType type){
        switch (type){
            case IMAGE:
                return ".jpg";
            case VIDEO:
                return ".mp4";
            case FILE:
                return ".txt";
        }

        return null;
    }

    // ----------------------------------------------
    // Download Media
    // ----------------------------------------------
    public void downloadChatMedia(String topic, String msgId, String filename, boolean act){
        // Each download method starts a new task through execute() and returns at once, with
        // nothing returned to the caller.
        new GetChatMediaTask(topic, msgId, filename, act).execute();
    }

    public void downloadMedia(String msgId, MessageType type, String filename, boolean act){
        new GetMediaTask(msgId, type, filename, act).execute();
    }

    /**
     * Converts the MediaType to the matching MessageType and downloads with act set to true. Any
     * other MediaType passes a null type on to GetMediaTask.
     */
    public void downloadMedia(String id, MediaType mediaType, String mediaName){
        MessageType type;
        switch (mediaType){
            case IMAGE:
                type = MessageType.IMAGE;
                break;
            case VIDEO:
                type = MessageType.VIDEO;
                break;
            case FILE:
                type = MessageType.FILE;
                break;
            default:
                type = null;
        }
        downloadMedia(id, type, mediaName, true);
    }

    public void downloadNewsVideo(String id, String filename){
        new GetNewsVideoTask(id, filename).execute();
    }

    public void downloadData(String id, String filename){
        new GetDataTask(id, filename).execute();
    }

    // ----------------------------------------------
    // Profile Pictures
    // ----------------------------------------------
    public void downloadProfileImage(String chat, MessageType type){
        new GetProfileImageTask(chat, type).execute();
    }
}
