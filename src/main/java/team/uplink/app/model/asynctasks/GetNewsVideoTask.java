package team.uplink.app.model.asynctasks;

import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.objects.enums.MessageType;

/**
 * Downloads the video of a news item into the videos folder.
 */
public class GetNewsVideoTask extends DownloadTask {

    private final String mId;

    /**
     * @param id       the news id, sent as the topic of the request
     * @param filename the media source of the video
     */
    public GetNewsVideoTask(String id, String filename) {
        // No message id, so no stored message gets a status. Only the broadcast reports the
        // result.
        super(filename, null);
        mId = id;
    }

    @Override
    protected String getUrl() {
        return MediaUtils.getNewsMediaGetUrl(mSrc, mId);
    }

    @Override
    protected String getPath() {
        // The path is chosen by the NEWS_TEXT type. The file is named by the media source.
        return MediaUtils.Storage.getStoragePath(MessageType.NEWS_TEXT, mSrc);
    }
}
