package team.uplink.app.model.asynctasks;

import team.uplink.app.model.util.MediaUtils;

/**
 * Downloads a data document into the documents folder (under the folder of its tag, if the tag
 * is known).
 */
public class GetDataTask extends DownloadTask {

    private final String mId;

    /**
     * @param id       the topic of the data, may be null
     * @param filename the data source
     */
    public GetDataTask(String id, String filename) {
        // No message id, so the result is reported only by the broadcast.
        super(filename, null);
        mId = id;
    }

    @Override
    protected String getUrl() {
        // mId may be null here.
        return MediaUtils.getDataGetUrl(mSrc, mId);
    }

    @Override
    protected String getPath() {
        return MediaUtils.Storage.getStoragePath(mSrc, mId);
    }
}
