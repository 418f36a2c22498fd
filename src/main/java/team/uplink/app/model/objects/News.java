/*
 * Holds a news item's id, type and title, mapped by Gson to the keys i, y and n; the constructor
 * sets all three and they are only read afterwards.
 */
package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;

/**
 * A news item; its type is NEWS_TEXT, NEWS_PDF or NEWS_LINK.
 */
public class News {

    @SerializedName("i")
    private String mId;
    @SerializedName("y")
    private MessageType mType;
    @SerializedName("n")
    private String mTitle;

    public News(final String id, final MessageType type, final String title) {
        mId = id;
        mType = type;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public MessageType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }
}
