/*
 * Holds the fields that every poll shares, each mapped by Gson to a one-letter JSON key. The class
 * is abstract, so objects come from subclasses, whose constructors pass every field, the local
 * download status included, to the constructor here.
 */
package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.enums.PollType;
import team.uplink.app.model.objects.media.BaseMedia;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;

/**
 * The poll itself, without the current user's vote. Subclasses use "v", so it is not used here.
 * The media download status is local state and is not serialized.
 */
public abstract class BaseOpinion {

    /**
     * The one-letter names are the JSON keys; renaming one changes the wire format, while the Java
     * field names can change freely.
     */
    @SerializedName("i")
    private String mId;
    @SerializedName("n")
    private String mTitle;
    @SerializedName("t")
    private String mText;
    @SerializedName("y")
    private PollType mPollType;
    /**
     * Tags in this list compare equal by id alone.
     */
    @SerializedName("g")
    private List<Tag> mTags;
    @SerializedName("m")
    private BaseMedia mMedia;
    @SerializedName("o")
    private List<PollOption> mOptions;
    @SerializedName("u")
    private String mAuthorId;
    @SerializedName("b")
    private String mAuthorName;
    @SerializedName("a")
    private long mLastChangeTimestamp;
    @SerializedName("c")
    private int mCommentCount;
    @SerializedName("h")
    private boolean mIsHidden;
    @SerializedName("l")
    private boolean mIsLocked;
    @SerializedName("x")
    private long mCreatedTimestamp;

    /**
     * Gson skips transient fields, so a poll read from JSON has null here until the status is set
     * by other code.
     */
    private transient MediaDownloadStatus mMediaDownloadStatus;

    public BaseOpinion(final String id, final String title, final String text,
                       final PollType pollType, final List<Tag> tags, final BaseMedia media,
                       final List<PollOption> options, final String authorId,
                       final String authorName, final long lastChangeTimestamp,
                       final int commentCount, final boolean isHidden,
                       final boolean isLocked, final long createdTimestamp,
                       final MediaDownloadStatus mediaDownloadStatus) {
        // Lists and media are stored as passed, not copied, so a caller that later changes its
        // list changes this poll too.
        mId = id;
        mTitle = title;
        mText = text;
        mPollType = pollType;
        mTags = tags;
        mMedia = media;
        mOptions = options;
        mAuthorId = authorId;
        mAuthorName = authorName;
        mLastChangeTimestamp = lastChangeTimestamp;
        mCommentCount = commentCount;
        mIsHidden = isHidden;
        mIsLocked = isLocked;
        mCreatedTimestamp = createdTimestamp;
        mMediaDownloadStatus = mediaDownloadStatus;
    }
}
