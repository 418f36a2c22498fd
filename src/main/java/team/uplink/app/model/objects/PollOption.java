/*
 * Holds one poll answer's id and text, mapped by Gson to the JSON keys i and t.
 */
package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a poll.
 */
public class PollOption {

    @SerializedName("i")
    private String mId;
    @SerializedName("t")
    private String mText;

    public PollOption(final String id, final String text) {
        mId = id;
        mText = text;
    }
}
