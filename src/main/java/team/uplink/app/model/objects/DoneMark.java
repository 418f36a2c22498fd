package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A user's done mark on a message, and when it was set.
 */
public class DoneMark {

    /**
     * The keys "u" and "x" are the wire names; renaming them changes the JSON.
     */
    @SerializedName("u")
    private String mUserId;
    @SerializedName("x")
    private long mTimestamp;

    public DoneMark(final String userId, final long timestamp) {
        mUserId = userId;
        mTimestamp = timestamp;
    }
}
