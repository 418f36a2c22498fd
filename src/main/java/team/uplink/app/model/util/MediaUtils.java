/*
 * Gathers static helpers for media handling. Thumbnail and preview methods decode an image or a
 * video frame, scale it, and return JPEG bytes at the company image quality, with EXIF rotation
 * for thumbnails. URL builders join https, the broker host from MyCompanyManager and fixed path
 * fragments, and the Glide variants wrap those URLs with a Basic Authorization header built from
 * the current client id and token. The upload notification config ties a cancel broadcast to each
 * message id. The nested Storage class maps media types, topics and tags to folders in private or
 * public storage, and checks that each resolved file path stays inside its folder.
 */
package team.uplink.app.model.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadNotificationConfig;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.CustomGroupFieldsHelper;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.enums.MediaType;
import team.uplink.app.model.objects.enums.UploadType;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.ui.controller.activities.MainActivity;

/**
 * Utility class for Media functions
 */
public final class MediaUtils {

    /**
     * Action of the cancel-upload broadcast built in getCancelUploadAction; a receiver has to
     * register for this exact action string to get those intents.
     */
    public static String INTENT_ACTION = "team.uplink.app.raiba_gr.upload.notification.action";
    /**
     * Extra keys of the cancel broadcast: the action name, the message id being uploaded, and the
     * numeric UploadType value.
     */
    public static final String PARAM_ACTION = "upload_action";
    public static final String PARAM_UPLOAD_ID = "upload_id";
    public static final String PARAM_UPLOAD_TYPE = "upload_type";

    public static final int MAX_UPLOAD_RETRIES = 3;
    private static final int THUMBNAIL_SIZE = 50;
    public static final int MAX_VIDEO_LENGTH = 120;
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    public static final int BYTES_IN_MB = 1024*1024;
    private static final String USER_PROFILE_URL = ":8042/v1/pp?";
    private static final String GROUP_PROFILE_URL = ":8042/v1/gp?";
    private static final String CHAT_MESSAGE_URL = ":8042/v1/m?";
    private static final String NEWS_MEDIA_URL = ":8042/v1/n?";
    private static final String OPINION_MEDIA_URL = ":8042/v1/o?";
    private static final String DATA_URL = ":8042/v1/d?";
    private static final String DATA_DELETE_URL = ":8042/v1/d";
    private static final String MEDIA_URL = ":8042/v1/f?";
    private static final String CUSTOM_LINK_URL = ":8042/v1/l?";

    /**
     * isAudioFile compares these suffixes case-insensitively.
     */
    public static final String AAC_EXTENSION = ".aac";
    public static final String MP3_EXTENSION = ".mp3";
    public static final String WAV_EXTENSION = ".wav";

    /*
         * MediaStored Receiver Intent
         */
    public static final String MEDIA_STORED_INTENT = "media_stored_intent";
    public static final String MEDIA_REQUEST_HANDLED_INTENT = "media_request_handled_intent";
    public static final String PUBLIC_MEDIA_REQUEST_HANDLED_INTENT = "opinion_media_stored_intent";
    public static final String MEDIA_DOWNLOAD_PROGRESS_INTENT = "media_download_progress_intent";
    public static final String MEDIA_DOWNLOAD_PROGRESS_VALUE = "media_download_progress_value";

    public static final String MEDIA_TOPIC = "media_topic";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_REQUEST_METHOD = "media_request_method";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_NAME = "media_name";

    /**
     * Value stored under PARAM_ACTION so a receiver can tell a cancel request from other actions
     * on the same broadcast.
     */
    public static final String ACTION_CANCEL_UPLOAD = "cancelUpload";
    /**
     * Create Image Byte array as thumbnail
     *
     * @param photoPath path of the file
     * @return Byte array bitmap
     */
    public static byte[] getImageThumbnail(String photoPath){
        // Decodes the full image before cropping it to a 50x50 centre square. A file that cannot
        // be decoded gives no thumbnail.
        final Bitmap ThumbImage = ThumbnailUtils
                .extractThumbnail(BitmapFactory.decodeFile(photoPath), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        if (ThumbImage == null)
            return null;
        // getMediaByteArray applies the rotation and the JPEG encoding and returns the bytes.
        byte [] thumbBa = getMediaByteArray(photoPath, ThumbImage);
        ThumbImage.recycle();
        return thumbBa;
    }

    /**
     * Create Video Byte array as thumbnail
     *
     * @param videoPath path of the file
     * @param thumbTime the thumbnail kind passed to {@link ThumbnailUtils#createVideoThumbnail}
     * @return Byte array bitmap
     */
    public static byte[] getVideoThumbnail(String videoPath, int thumbTime)
    {
        ///MINI_KIND: 512 x 384,  MICRO_KIND: 96 x 96
        final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, thumbTime);
        // An unreadable video gives no thumbnail.
        if (thumbnail == null)
            return null;
        // The scale ignores aspect ratio and gives a square THUMBNAIL_SIZE bitmap. The source is
        // recycled right after scaling, unless it already was that size and is the copy itself.
        final Bitmap ThumbImage = Bitmap.createScaledBitmap(thumbnail, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
        if (ThumbImage != thumbnail)
            thumbnail.recycle();
        byte[] thumbBa = getMediaByteArray(videoPath, ThumbImage);
        ThumbImage.recycle();
        return thumbBa;
    }

    /**
     * Unlike the square thumbnails, this keeps the frame's aspect ratio and applies no EXIF
     * rotation, because the frame comes from the video decoder rather than an image file.
     */
    public static byte[] getVideoPreview(String videoPath){
        // An unreadable video gives no preview.
        final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (thumbnail == null)
            return null;
        // Scales to 1920 px wide and keeps the aspect ratio through integer math, e.g. 640x360
        // becomes 1920x1080. The height is multiplied before dividing so the fraction is not lost.
        // A source with width 0 would throw ArithmeticException. A frame that is already 1920 px
        // wide comes back as the same bitmap, which then must not be recycled.
        final Bitmap image = Bitmap.createScaledBitmap(thumbnail, CompanySettings.Media.Image.MAX_BITMAP_SIZE,
                CompanySettings.Media.Image.MAX_BITMAP_SIZE * thumbnail.getHeight() / thumbnail.getWidth(), false);
        if (image != thumbnail)
            thumbnail.recycle();
        // Encodes with the same JPEG quality as the thumbnails, so preview and thumbnail bytes
        // share one format.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, CompanySettings.Media.Image.IMAGE_QUALITY, stream);
        byte[] result = stream.toByteArray();
        image.recycle();
        return result;
    }

    /**
     * Both bitmaps are recycled before returning, so a caller must not draw with imageBitmap after
     * this call; only the returned bytes remain usable.
     */
    private static byte[] getMediaByteArray(String mediaPath, Bitmap imageBitmap) {
        Bitmap rotated = ExifUtil.rotateBitmap(mediaPath, imageBitmap);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, CompanySettings.Media.Image.IMAGE_QUALITY, stream);
        byte[] result = stream.toByteArray();
        imageBitmap.recycle();
        rotated.recycle();
        return result;
    }

    /**
     * A null array throws NullPointerException on preview.length; bytes that BitmapFactory cannot
     * decode yield null, which is passed through and returned.
     */
    public static Bitmap getBlurredPreviewBitmap(byte[] preview){
        return getBlurredBitmap(BitmapFactory.decodeByteArray(preview, 0, preview.length));
    }

    /**
     * The header value is computed now from the current client id and token, so a GlideUrl built
     * before a token change keeps the old credentials.
     */
    public static GlideUrl getUserProfileGlideUrl(String userId) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        // Glide builds its cache key for a GlideUrl from the URL string alone, so images differ in
        // cache only by URL, not by the header.
        return new GlideUrl(getUserProfileUrl(userId), headers.build());
    }

    public static GlideUrl getGroupProfileGlideUrl(String groupId) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        return new GlideUrl(getGroupProfileUrl(groupId), headers.build());
    }

    public static GlideUrl getChatMessageGlideUrl(String mediaSrc, String topic) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        return new GlideUrl(getChatMessageGetUrl(mediaSrc, topic), headers.build());
    }

    public static GlideUrl getDataGlideUrl(String mediaSrc, String topic) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        return new GlideUrl(getDataGetUrl(mediaSrc, topic), headers.build());
    }

    /**
     * Here x carries the media id itself, whereas the chat, news and opinion getters put the topic
     * in x and the id in i.
     */
    public static String getMediaGetUrl(String mediaId) {
        return "https://"+ MyCompanyManager.getInstance().getBrokerHostName()+ MEDIA_URL+"x="+mediaId;
    }

    public static GlideUrl getNewsMediaGlideUrl(String mediaSrc, String topic) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        return new GlideUrl(getNewsMediaGetUrl(mediaSrc, topic), headers.build());
    }

    public static GlideUrl getOpinionMediaGlideUrl(String mediaSrc, String topic) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        return new GlideUrl(getOpinionMediaGetUrl(mediaSrc, topic), headers.build());
    }

    public static GlideUrl getLinkIconGlideUrl(String iconId) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder()
                .addHeader("Authorization", "Basic "+getBase64AuthString());
        return new GlideUrl(getLinkIconGetUrl(iconId), headers.build());
    }

    /**
     * Builds the credential for HTTP Basic auth as "clientId:token" encoded in UTF-8 and Base64.
     */
    public static String getBase64AuthString(){
        String authString = MyUserManager.getInstance().getClientId()+":"+ MyUserManager.getInstance().getToken();
        // NO_WRAP keeps the encoded value on a single line; a line break inside a header value
        // would break the Authorization header.
        return Base64.encodeToString(authString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getUserProfileUrl(String userId) {
        return "https://"+ MyCompanyManager.getInstance().getBrokerHostName()+ USER_PROFILE_URL+userId;
    }

    public static String getGroupProfileUrl(String groupId) {
        return "https://"+ MyCompanyManager.getInstance().getBrokerHostName()+ GROUP_PROFILE_URL+groupId;
    }

    public static String getChatMessageGetUrl(String mediaSrc, String topic) {
        return "https://"+ MyCompanyManager.getInstance().getBrokerHostName()+ CHAT_MESSAGE_URL+
                "x="+topic+"&i="+mediaSrc;
    }

    public static String getNewsMediaGetUrl(String mediaSrc, String topic) {
        return "https://"+MyCompanyManager.getInstance().getBrokerHostName()+NEWS_MEDIA_URL+
                "x="+topic+"&i="+mediaSrc;
    }

    public static String getOpinionMediaGetUrl(String mediaSrc, String topic) {
        return "https://"+MyCompanyManager.getInstance().getBrokerHostName()+OPINION_MEDIA_URL+
                "x="+topic+"&i="+mediaSrc;
    }

    public static String getDataGetUrl(String dataId, String topic) {
        // A null topic drops the x parameter, giving "...:8042/v1/d?i=" + dataId.
        if(topic == null){
            return "https://"+MyCompanyManager.getInstance().getBrokerHostName()+DATA_URL+"i="+dataId;
        }else{
            return "https://"+MyCompanyManager.getInstance().getBrokerHostName()+DATA_URL+"x="+topic+"&i="+dataId;
        }
    }

    /**
     * The d parameter is always the fixed value "android".
     */
    public static String getLinkIconGetUrl(String iconId) {
        return "https://"+ MyCompanyManager.getInstance().getBrokerHostName()+ CUSTOM_LINK_URL+
                "i="+iconId+"&d=android";
    }

    /**
     * The returned URL ends with "?" and carries no query parameters of its own.
     */
    public static String getChatMessagePostUrl() {
        return "https://"+ MyCompanyManager.getInstance().getBrokerHostName()+ CHAT_MESSAGE_URL;
    }

    public static String getDataPostUrl() {
        return "https://"+MyCompanyManager.getInstance().getBrokerHostName()+DATA_URL;
    }

    /**
     * Unlike the data GET and POST URLs, this one has no trailing "?".
     */
    public static String getDataDeleteUrl() {
        return "https://"+MyCompanyManager.getInstance().getBrokerHostName()+DATA_DELETE_URL;
    }

    /**
     * Create Upload Configuration for the Notification bar
     *
     * @return UploadNotificationConfig instance {@link UploadNotificationConfig}
     */
    public static UploadNotificationConfig getUploadNotificationConfig(String messageId, UploadType uploadType) {
        UploadNotificationConfig config = new UploadNotificationConfig();

        Intent mainIntent = new Intent(MyApplication.getContext(), MainActivity.class);
        // The request code is fixed at 1, so every upload notification shares one PendingIntent
        // for opening MainActivity, and FLAG_UPDATE_CURRENT updates that shared intent in place.
        PendingIntent mainActivityIntent = PendingIntent.getActivity(MyApplication.getContext(), 1,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Title, click target and clear-on-action apply to every status; the settings below then
        // set the message, icon and colour per status.
        config.setTitleForAllStatuses(MyApplication.getContext().getString(R.string.upload))
                .setRingToneEnabled(false)
                .setClickIntentForAllStatuses(mainActivityIntent)
                .setClearOnActionForAllStatuses(true);

        // Only the in-progress state gets an action button, so cancel is offered just while the
        // upload runs.
        config.getProgress().message = MyApplication.getContext().getString(R.string.uploading);
        config.getProgress().iconResourceID = R.drawable.ic_upload;
        config.getProgress().iconColorResourceID = R.color.grey_light;
        // The cancel action's request code comes from the messageId, so with FLAG_UPDATE_CURRENT
        // each upload keeps its own cancel extras and a later upload does not overwrite them.
        config.getProgress().actions.add(new UploadNotificationAction(
                R.drawable.ic_action_cancel,
                MyApplication.getContext().getString(R.string.cancel_upload),
                getCancelUploadAction(messageId.hashCode(), messageId, uploadType)));

        config.getCompleted().message = MyApplication.getContext().getString(R.string.upload_success);
        config.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        config.getCompleted().iconColorResourceID = R.color.grey_light;

        // The error, completed and cancelled states differ only in message and icon; all use the
        // same light grey icon colour.
        config.getError().message = MyApplication.getContext().getString(R.string.upload_error);
        config.getError().iconResourceID = R.drawable.ic_upload_error;
        config.getError().iconColorResourceID = R.color.grey_light;

        config.getCancelled().message = MyApplication.getContext().getString(R.string.upload_cancelled);
        config.getCancelled().iconResourceID = R.drawable.ic_action_cancel;
        config.getCancelled().iconColorResourceID = R.color.grey_light;

        return config;
    }

    /**
     * Get Cancel Upload broadcast {@link PendingIntent}
     *
     * @param requestCode the request code of the pending intent
     * @return {@link PendingIntent}
     */
    private static PendingIntent getCancelUploadAction(int requestCode, String messageId, UploadType uploadType) {
        // A null uploadType throws NullPointerException at getValue before any intent is
        // registered.
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(PARAM_ACTION, ACTION_CANCEL_UPLOAD);
        intent.putExtra(PARAM_UPLOAD_ID, messageId);
        intent.putExtra(PARAM_UPLOAD_TYPE, uploadType.getValue());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and action, so the latest messageId and type are what the receiver reads.
        return PendingIntent.getBroadcast(MyApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds an outgoing media message for the current user; only VIDEO, IMAGE and FILE produce
     * one, and every other type returns null.
     */
    public static MediaMessage getMediaMessage(String mediaSrc, MessageType type, String topic, String mediaName) {

        // Switching on a null type throws NullPointerException rather than returning null.
        switch (type) {
            case VIDEO:
            case IMAGE:
            case FILE:
                // The id argument is the string "-1" and the status starts as uploading and
                // pending. One time argument is the current time in milliseconds multiplied by
                // 1000 (microseconds), and a later one is plain milliseconds.
                return new MediaMessage(type,
                        Long.toString(-1L),
                        MyUserManager.getInstance().getClientId(),
                        MyUserManager.getInstance().getUserId(), MyUserManager.getInstance().getUsername(),
                        topic, System.currentTimeMillis() * 1000,
                        "", mediaSrc, new byte[0], MediaDownloadStatus.UPLOADING, mediaName, MessageStatus.PENDING,
                        System.currentTimeMillis(), null);
        }
        return null;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        // A zero-length file counts as missing, as does a path that does not exist.
        return file.exists() && file.length()>0;
    }

    public static boolean isAudioFile(String file) {
        // A null name gives false; for example "clip.WAV" and "song.Mp3" give true, while
        // "clip.m4a" gives false.
        return (file != null &&
                (file.toLowerCase().endsWith(AAC_EXTENSION.toLowerCase()) ||
                        file.toLowerCase().endsWith(WAV_EXTENSION.toLowerCase()) ||
                        file.toLowerCase().endsWith(MP3_EXTENSION.toLowerCase())));
    }

    public static class Storage {

        public static final String IMAGES_DIR = "images";
        public static final String VIDEOS_DIR = "videos";
        public static final String FILES_DIR = "documents";

        /**
         * Returns a new list of the three private media folders, each with a trailing slash and
         * the same paths that getStorageFolder builds; handing it to deleteFolders wipes all
         * private media.
         */
        public static List<String> getStorageFolders() {
            List<String> folders = new ArrayList<>();
            folders.add(MyApplication.getContext().getFilesDir()+"/"+IMAGES_DIR+"/");
            folders.add(MyApplication.getContext().getFilesDir()+"/"+VIDEOS_DIR+"/");
            folders.add(MyApplication.getContext().getFilesDir()+"/"+FILES_DIR+"/");
            return folders;
        }

        /**
         * Always private storage under getFilesDir; a null type throws NullPointerException in the
         * switch.
         */
        public static String getStorageFolder(MessageType mediaType) {
            StringBuilder folder = new StringBuilder();
            folder.append(MyApplication.getContext().getFilesDir());
            // NEWS_TEXT, OPINION and ATTACHMENT share the videos folder with VIDEO; any type not
            // listed goes to documents.
            switch (mediaType) {
                case VIDEO:
                case NEWS_TEXT:
                case OPINION:
                case ATTACHMENT:
                    folder.append("/videos/");
                    break;
                case IMAGE:
                    folder.append("/images/");
                    break;
                default:
                    folder.append("/documents/");
                    break;
            }

            return folder.toString();
        }

        /**
         * The returned folder always ends with "/", whichever branch builds it.
         */
        public static String getStorageFolder(MediaType type, boolean sdCard) {
            StringBuilder folder = new StringBuilder();
            // Private storage is used when sdCard is false or external storage is not mounted, so
            // sdCard true is only honoured when the card is available.
            if (!sdCard || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                folder.append(MyApplication.getContext().getFilesDir());
                switch (type) {
                    case VIDEO:
                        folder.append("/videos/");
                        break;
                    case IMAGE:
                        folder.append("/images/");
                        break;
                    default:
                        folder.append("/documents/");
                        break;
                }
            }else{
                switch (type) {
                    case VIDEO:
                        folder.append(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MOVIES).getAbsolutePath());
                        break;
                    case IMAGE:
                        folder.append(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath());
                        break;
                    default:
                        // DIRECTORY_DOCUMENTS exists from API 19 (KITKAT); older builds fall back
                        // to a Documents folder at the external storage root.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            folder.append(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                        }else{
                            folder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                            folder.append("/Documents");
                        }
                        break;
                }
                // Every public path gets the same app subfolder appended after the system
                // directory.
                folder.append("/insideR/");
            }
            return folder.toString();
        }

        public static String getMediaMessageStorageFolder(MediaMessage message) {
            return getMediaMessageStorageFolder(message.getTopic(), message.getType(), false);
        }

        /**
         * Public storage is chosen when sdCard is true or the topic's data is marked downloadable;
         * the single-message overload passes false, so there only the topic decides.
         */
        static String getMediaMessageStorageFolder(String topic, MessageType type, boolean sdCard) {
            StringBuilder folder = new StringBuilder();

            if (sdCard || CustomGroupFieldsHelper.isDataDownloadableFromTopic(topic)) {
                // If external storage is unavailable the method falls back to the private folders
                // below.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // Only IMAGE, VIDEO and FILE add a public directory; for any other type the
                    // builder holds only the subfolder appended below.
                    switch (type) {
                        case IMAGE:
                            folder.append(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES).getAbsolutePath());
                            break;

                        case VIDEO:
                            folder.append(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_MOVIES).getAbsolutePath());
                            break;
                        case FILE:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                folder.append(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                            }else{
                                folder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                                folder.append("/Documents");
                            }
                            break;
                    }
                    folder.append("/insideR/");
                } else {
                    // Private fallback when external storage is not mounted; types other than
                    // IMAGE, VIDEO and FILE leave the files directory path without a trailing
                    // slash.
                    folder.append(MyApplication.getContext().getFilesDir());
                    switch (type) {
                        case IMAGE:
                            folder.append("/images/");
                            break;

                        case VIDEO:
                            folder.append("/videos/");
                            break;

                        case FILE:
                            folder.append("/documents/");
                    }
                }
            } else {
                folder.append(MyApplication.getContext().getFilesDir());
                switch (type) {
                    case IMAGE:
                        folder.append("/images/");
                        break;

                    case VIDEO:
                        folder.append("/videos/");
                        break;

                    case FILE:
                        folder.append("/documents/");
                }
            }
            return folder.toString();
        }

        public static String getStoragePath(MessageType type, String mediaSrc) {
            return resolveInFolder(getStorageFolder(type), mediaSrc);
        }

        public static String getStoragePath(MediaType type, String mediaSrc, boolean sdCard) {
            return resolveInFolder(getStorageFolder(type, sdCard), mediaSrc);
        }

        /**
         * Joins folder and name, and throws IllegalArgumentException if the resulting file lies
         * outside the folder, for example a name containing "..".
         */
        private static String resolveInFolder(String folder, String name) {
            // With a null name, Java string concatenation gives the folder followed by "null", and
            // that path is returned unchecked.
            String path = folder + name;
            if (name == null) {
                return path;
            }
            File base = new File(folder);
            // Without a trailing slash the folder's last segment acts as a file-name prefix, so
            // the check is made against its parent directory instead; for example, a folder ending
            // in "/files" joined with "x" gives ".../filesx", which is checked against the parent
            // of files.
            if (!folder.endsWith("/") && base.getAbsoluteFile().getParentFile() != null) {
                base = base.getAbsoluteFile().getParentFile();
            }
            try {
                // Canonical paths resolve "." and ".." and symbolic links, so a name "../other"
                // under ".../images/" becomes ".../other" and fails the test below.
                String basePath = base.getCanonicalPath();
                String targetPath = new File(path).getCanonicalPath();
                // Comparing with a separator-terminated base stops sibling folders from passing:
                // base "/a/images" would otherwise accept "/a/images2/x".
                if (!targetPath.equals(basePath)
                        && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                    throw new IllegalArgumentException("Invalid media name: " + name);
                }
            } catch (IOException e) {
                // I/O errors while resolving paths are reported as the same
                // IllegalArgumentException, with the original exception kept as the cause.
                throw new IllegalArgumentException("Invalid media name: " + name, e);
            }
            return path;
        }

        public static String getStoragePath(MediaType type, String mediaSrc) {
            return getStoragePath(type, mediaSrc, false);
        }

        /**
         * Files go under the private documents folder, inside a subfolder named after the topic's
         * tag when one is found.
         */
        public static String getStoragePath(String mediaSrc, String topic) {
            StringBuilder folder = new StringBuilder();
            if(topic!=null) {
                // A null topic or a topic with no tag puts the file directly in the documents
                // folder.
                Tag tag = DbTagsManager.getTag(topic);
                if (tag != null) {
                    // Spaces become underscores, so tag "Team News" and "a.pdf" give
                    // ".../documents/Team_News/a.pdf".
                    folder.append(tag.getName().replace(" ", "_"));
                    folder.append("/");
                }
            }
            folder.append(mediaSrc);
            // The check covers the tag part as well, so a tag name that climbs out of the
            // documents folder is rejected too.
            return resolveInFolder(getStorageFolder(MessageType.FILE), folder.toString());
        }

        public static String getMediaMessageStoragePath(MediaMessage message, boolean sdCard) {
            return getMediaMessageStoragePath(message.getMediaSrc(), message.getTopic(), message.getType(), sdCard);
        }

        public static String getMediaMessageStoragePath(MediaMessage message) {
            return getMediaMessageStoragePath(message, false);
        }

        /**
         * The folder choice follows getMediaMessageStorageFolder, including its storage and topic
         * rules, and the name is checked by resolveInFolder.
         */
        public static String getMediaMessageStoragePath(String mediaSrc, String topic, MessageType type, boolean sdCard) {
            return resolveInFolder(getMediaMessageStorageFolder(topic, type, sdCard), mediaSrc);
        }

        public static void deleteFolders(List<String> folders) {
            for(String folder: folders){
                deleteFileOrFolder(folder);
            }
        }

        /**
         * A null path does nothing. Deletion is depth-first, so each directory is emptied before
         * it is deleted.
         */
        public static void deleteFileOrFolder(String folder) {
            if (folder != null) {
                File file = new File(folder);
                // listFiles returns null for a plain file or a missing path, so then only the
                // final delete runs.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory()) {
                            deleteFileOrFolder(child.toString());
                        }
                        // The boolean result of delete is ignored; a child that cannot be deleted
                        // stays, and then deleting its parent fails without notice.
                        child.delete();
                    }
                }
                file.delete();
            }
        }

    }

    /**
     * Returns the same bitmap unchanged, so getBlurredPreviewBitmap does not blur the preview.
     */
    private static Bitmap getBlurredBitmap(Bitmap bmp) {
        return bmp;
    }

    /**
     * Reads an image at a reduced size so neither side greatly exceeds MAX_BITMAP_SIZE, then
     * corrects orientation with ExifUtil.
     */
    public static Bitmap getScaledBitmap(String imagePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The sample
        // size must be computed from those bounds before the real decode below.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,bmOptions);

        // Decode the image file downsampled to at most 1920 px per side
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions);
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap =BitmapFactory.decodeFile(imagePath,bmOptions);
        // Rotation uses the image path, so the same file's metadata decides orientation after
        // downsampling.
        return ExifUtil.rotateBitmap(imagePath, bitmap);
    }

    /**
     * Halves both sides until each fits MAX_BITMAP_SIZE, so the result is always a power of two.
     * For example, 4000x3000 becomes 2000x1500 with 2, then 1000x750 with 4, and 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Bounds of 0 or -1, which a failed bounds decode leaves, never enter the loop and give 1.
        while (width > CompanySettings.Media.Image.MAX_BITMAP_SIZE || height > CompanySettings.Media.Image.MAX_BITMAP_SIZE) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
