/*
 * Holds one media item as Gson maps it under one-letter keys. The type is fixed by the
 * constructor, while source, preview and name have setters, so they can change after the item is
 * parsed.
 */
package team.uplink.app.model.objects.media;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.enums.MediaType;

/**
 * The media item of a message: its kind, server source, preview bytes and file name.
 */
public class BaseMedia {

    @SerializedName("y")
    private MediaType mType;
    @SerializedName("s")
    private String mSrc;
    @SerializedName("p")
    private byte[] mPreview;
    @SerializedName("n")
    private String mName;

    public BaseMedia(final MediaType type, final String src, final byte[] preview, final String name) {
        mType = type;
        mSrc = src;
        // The array is kept as passed, and getPreview returns this same array, so a change through
        // either reference shows up in this object.
        mPreview = preview;
        mName = name;
    }

    public MediaType getType() {
        return mType;
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String src) {
        mSrc = src;
    }

    public byte[] getPreview() {
        return mPreview;
    }

    public void setPreview(byte[] preview) {
        mPreview = preview;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
