package team.uplink.app.model.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of user. Gson reads and writes the integer value.
 */
public enum UserType {
    /**
     * For a number with no constant, Gson yields null; only fromInteger falls back to EMPLOYEE.
     */
    @SerializedName("0")
    EMPLOYEE(0),
    @SerializedName("1")
    STUDENT(1);

    private int mValue;
    UserType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown integers map to EMPLOYEE.
     */
    public static UserType fromInteger(int value) {
        switch (value) {
            case 0:
                return EMPLOYEE;
            case 1:
                return STUDENT;
        }
        return EMPLOYEE;
    }
}
