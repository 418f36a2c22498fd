package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A link shown on the overview. The param is the id of its target (tag, group topic, news or
 * pinboard); tags is a JSON array of tag ids, or null.
 */
public class CustomLink {

    /**
     * Gson reads and writes the type as the string of its number, and getValue gives the same
     * number as an int; a new constant needs both to match.
     */
    public enum LinkType {
        @SerializedName("0")
        DATA(0),
        @SerializedName("1")
        CHAT(1),
        @SerializedName("2")
        NEWS(2),
        @SerializedName("3")
        PINBOARD(3),
        @SerializedName("4")
        NEWS_CATEGORY(4),
        @SerializedName("5")
        TAG_COLLECTION(5);

        private int mValue;
        LinkType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    @SerializedName("i")
    private String mId;
    @SerializedName("y")
    private LinkType mType;
    @SerializedName("n")
    private String mTitle;
    @SerializedName("p")
    private String mParam;
    /**
     * Holds the array as text, not as a parsed list.
     */
    @SerializedName("g")
    private String mTags;

    public CustomLink(final String id, final LinkType type, final String title,
                      final String param, final String tags) {
        mId = id;
        mType = type;
        mTitle = title;
        mParam = param;
        mTags = tags;
    }

    public String getId() {
        return mId;
    }

    public LinkType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getParam() {
        return mParam;
    }

    public String getTags() {
        return mTags;
    }
}
