package team.uplink.app.mqtt.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Result code of a server response (key "k"). Gson reads and writes the integer value.
 */
public enum StatusCode {
    /**
     * Each serialized name must equal its constructor value; Gson uses the name, fromInteger the
     * value.
     */
    @SerializedName("0")
    OK(0),
    @SerializedName("1")
    UNKNOWN_ERROR(1),
    @SerializedName("2")
    NO_CONNECTION(2);

    private int mValue;
    StatusCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown integers map to UNKNOWN_ERROR.
     */
    public static StatusCode fromInteger(int value) {
        switch (value) {
            case 0:
                return OK;
            case 1:
                return UNKNOWN_ERROR;
            case 2:
                return NO_CONNECTION;
        }
        // Gson does not call this, so a "k" outside 0 to 2 in JSON deserializes to null, not
        // UNKNOWN_ERROR.
        return UNKNOWN_ERROR;
    }
}
