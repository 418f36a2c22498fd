/*
 * Holds a pinboard's id and title under the JSON keys i and n, set by the constructor and read
 * through getters.
 */
package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A pinboard of notes.
 */
public class Pinboard {

    @SerializedName("i")
    private String mId;
    @SerializedName("n")
    private String mTitle;

    public Pinboard(final String id, final String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
