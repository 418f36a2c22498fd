package team.uplink.app.mqtt.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of chat group. Gson reads and writes the integer value.
 */
public enum GroupType {
    /**
     * Each serialized name must equal its constructor value; Gson uses the name, fromInteger the
     * value.
     */
    @SerializedName("0")
    ONE_ON_ONE(0),
    @SerializedName("1")
    USER(1),
    @SerializedName("2")
    TAG(2),
    @SerializedName("3")
    PEER(3);

    private int mValue;
    GroupType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown integers map to PEER.
     */
    public static GroupType fromInteger(int value) {
        switch (value) {
            case 0:
                return ONE_ON_ONE;
            case 1:
                return USER;
            case 2:
                return TAG;
            case 3:
                return PEER;
        }
        // Gson does not call this; a "type" outside 0 to 3 in JSON deserializes to null.
        return PEER;
    }
}
