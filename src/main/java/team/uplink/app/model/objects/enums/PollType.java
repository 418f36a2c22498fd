package team.uplink.app.model.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of poll. Gson reads and writes the integer value.
 */
public enum PollType {
    /**
     * With a single constant, every integer, known or not, gives YES_NO.
     */
    @SerializedName("0")
    YES_NO(0);

    private int mValue;
    PollType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown integers map to YES_NO.
     */
    public static PollType fromInteger(int value) {
        switch (value) {
            case 0:
                return YES_NO;
        }
        return YES_NO;
    }
}
