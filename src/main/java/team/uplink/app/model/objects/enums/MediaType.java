package team.uplink.app.model.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of media attached to a message. Gson reads and writes the integer value.
 */
public enum MediaType {
    /**
     * Gson uses these strings and fromInteger and getValue use the numbers, so each string must
     * match its mValue.
     */
    @SerializedName("0")
    IMAGE(0),
    @SerializedName("1")
    VIDEO(1),
    @SerializedName("2")
    FILE(2);

    private int mValue;
    MediaType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The integer value as a String, for upload parameters.
     */
    public static String getValue(MediaType type) {
        // VIDEO gives "1". A null type throws NullPointerException.
        return String.valueOf(type.getValue());
    }

    /**
     * Unknown integers map to IMAGE.
     */
    public static MediaType fromInteger(int value) {
        switch (value) {
            case 0:
                return IMAGE;
            case 1:
                return VIDEO;
            case 2:
                return FILE;
        }
        return IMAGE;
    }
}
