package team.uplink.app.mqtt.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of admin notice in an AdminCommMessage. Gson reads and writes the integer value.
 */
public enum AdminMessageType {
    /**
     * Each serialized name must equal its constructor value, or Gson and fromInteger read the same
     * integer differently.
     */
    @SerializedName("0")
    USER_DELETED(0),
    @SerializedName("1")
    USERS_REMOVED(1);

    private int mValue;
    AdminMessageType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown integers map to USER_DELETED.
     */
    public static AdminMessageType fromInteger(int value) {
        switch (value) {
            case 0:
                return USER_DELETED;
            case 1:
                return USERS_REMOVED;
        }
        // Gson does not call this; an unknown value in JSON deserializes to null.
        return USER_DELETED;
    }
}
