package team.uplink.app.model.asynctasks;

import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.objects.enums.MessageType;

/**
 * Downloads a media file by its id into the folder of its type, e.g. a video attachment into the
 * videos folder where the video screen looks for it.
 */
public class GetMediaTask extends DownloadTask {

    private final MessageType mType;

    public GetMediaTask(String msgId, MessageType type, String filename, boolean act) {
        // The message id is both the source, which names the file, and the id of the message that
        // gets the download status.
        super(msgId, msgId);
        mType = type;
    }

    @Override
    protected String getUrl() {
        return MediaUtils.getMediaGetUrl(mSrc);
    }

    @Override
    protected String getPath() {
        // The type picks the folder.
        return MediaUtils.Storage.getStoragePath(mType, mSrc);
    }
}
