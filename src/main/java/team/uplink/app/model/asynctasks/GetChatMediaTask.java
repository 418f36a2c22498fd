package team.uplink.app.model.asynctasks;

import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.util.MediaUtils;

/**
 * Downloads the media of a chat message into the message's storage folder (the one the chat
 * screen opens it from) and marks the stored message as downloaded.
 */
public class GetChatMediaTask extends DownloadTask {

    private final String mTopic;

    /**
     * @param filename the media source of the message
     */
    public GetChatMediaTask(String topic, String msgId, String filename, boolean act) {
        // The file name is the source. It is used in the broadcast, the url and the path.
        super(filename, msgId);
        mTopic = topic;
    }

    @Override
    protected String getUrl() {
        return MediaUtils.getChatMessageGetUrl(mSrc, mTopic);
    }

    @Override
    protected String getPath() {
        // The folder depends on the type of the stored message
        return MediaUtils.Storage.getMediaMessageStoragePath(mSrc, mTopic, DbChatsManager.getMessage(mMsgId).getType(), false);
    }
}
