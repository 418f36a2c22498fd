/*
 * Adds the current user's vote on an opinion poll to BaseOpinion, serialized under JSON key "v";
 * all other content and state is passed through to the base class.
 */
package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.objects.enums.PollType;
import team.uplink.app.model.objects.media.BaseMedia;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;

public class Opinion extends BaseOpinion {

  @SerializedName("v")
  private int mVote;

  public Opinion(final String id, final String title, final String text,
                 final PollType pollType, final List<Tag> tags, BaseMedia media,
                 final List<PollOption> options, final String authorId,
                 final String authorName, final long lastChangeTimestamp,
                 final int commentCount, final boolean isHidden,
                 final boolean isLocked, final long createdTimestamp,
                 final int vote,
                 final MediaDownloadStatus mediaDownloadStatus) {

    super(id, title, text, pollType, tags, media, options, authorId,
            authorName, lastChangeTimestamp, commentCount, isHidden, isLocked,
            createdTimestamp, mediaDownloadStatus);
    mVote = vote;
  }

  public Opinion() {

    // The no-argument defaults are: null id, empty title, text and author, a YES_NO poll, empty
    // tag and option lists, no media, zero comments, and not hidden or locked. The last change is
    // -1, the creation time is now, and the media is not downloaded. When Gson fills the object,
    // any key present in the JSON overwrites these.
    super(null, "", "", PollType.YES_NO, new ArrayList<Tag>(),
            null, new ArrayList<PollOption>(), "", "", -1L, 0, false, false,
            System.currentTimeMillis(), MediaDownloadStatus.NOT_DOWNLOADED);
    // The vote starts at -1 rather than Java's default of 0.
    mVote = -1;
  }

  public int getVote() {
    return mVote;
  }

  public void setVote(int vote) {
    mVote = vote;
  }
}
