package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A tag (department, site, position or other grouping). Identity depends only on the id.
 */
public class Tag {

    @SerializedName("i")
    private String mId;
    /**
     * The name plays no part in equality, so a HashSet keeps the first of two tags with the same
     * id.
     */
    @SerializedName("n")
    private String mName;

    public Tag(final String id, final String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Two tags are equal when their ids match. The id must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without touching the id.
        return o instanceof Tag && mId.equals(((Tag) o).getId());
    }

    /**
     * Uses the id, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
