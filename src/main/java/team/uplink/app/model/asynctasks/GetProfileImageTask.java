package team.uplink.app.model.asynctasks;

import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.objects.enums.MessageType;

/**
 * Downloads the profile image of a user (type USER_PROFILE) or else of a group into the images
 * folder, named by the chat id.
 */
public class GetProfileImageTask extends DownloadTask {

    private final MessageType mType;

    public GetProfileImageTask(String chat, MessageType type) {
        super(chat, null);
        mType = type;
    }

    @Override
    protected String getUrl() {
        // Any other type, including null, is treated as a group.
        if (mType == MessageType.USER_PROFILE)
            return MediaUtils.getUserProfileUrl(mSrc);
        return MediaUtils.getGroupProfileUrl(mSrc);
    }

    @Override
    protected String getPath() {
        // Users and groups share the images folder, with one file per chat id.
        return MediaUtils.Storage.getStoragePath(MessageType.IMAGE, mSrc);
    }
}
