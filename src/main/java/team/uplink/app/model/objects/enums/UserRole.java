package team.uplink.app.model.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Role of a user. Gson reads and writes the integer value.
 */
public enum UserRole {
    /**
     * fromInteger reads any unknown number as USER, never ADMIN.
     */
    @SerializedName("0")
    USER(0),
    @SerializedName("1")
    ADMIN(1);

    private int mValue;
    UserRole(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown integers map to USER.
     */
    public static UserRole fromInteger(int value) {
        switch (value) {
            case 0:
                return USER;
            case 1:
                return ADMIN;
        }
        return USER;
    }
}
