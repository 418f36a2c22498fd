package team.uplink.app.model.objects;

import team.uplink.app.mqtt.objects.enums.MessageType;

/**
 * Data holder class. Used to hold the relevant information to send a image/video/file.
 * `filePath` points to the file/temp-file location.
 * `type` is the type of the media.
 * `filename` is a custom name for a file.
 *
 * Provides getters and setters.
 */
public class MediaRequestData {

    /**
     * Path of the source file or of a temporary copy.
     */
    private String mFilePath;
    private MessageType mType;
    /**
     * Custom display name for the file, separate from the name in the path.
     */
    private String mFilename;

    public MediaRequestData(final String filePath, final MessageType type, final String filename) {
        mFilePath = filePath;
        mType = type;
        mFilename = filename;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public MessageType getType() {
        return mType;
    }

    public void setType(MessageType type) {
        this.mType = type;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(final String filename) {
        mFilename = filename;
    }
}
