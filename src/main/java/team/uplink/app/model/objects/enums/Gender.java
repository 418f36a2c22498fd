/*
 * Maps gender to Gson's single-letter JSON codes and to integer codes, and gives a localized
 * display label.
 */
package team.uplink.app.model.objects.enums;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.MyApplication;
import team.uplink.app.R;

/**
 * Enumeration for gender parsing
 */

public enum Gender {
    /**
     * Gson reads and writes the letters "f", "m" and "o" here, not the constant names.
     */
    @SerializedName("f")
    FEMALE(0),
    @SerializedName("m")
    MALE(1),
    @SerializedName("o")
    OTHER(2);

    private int mValue;
    Gender(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown codes fall back to OTHER; for example, fromInteger(-1) gives OTHER.
     */
    public static Gender fromInteger(int value) {
        switch (value) {
            case 0:
                return FEMALE;
            case 1:
                return MALE;
            case 2:
                return OTHER;
        }
        return OTHER;
    }

    /**
     * Only FEMALE and MALE have labels. OTHER (code 2) returns an empty string.
     */
    public String getDisplayName() {
        switch (mValue) {
            case 0:
                return MyApplication.getContext().getString(R.string.female);
            case 1:
                return MyApplication.getContext().getString(R.string.male);
            default:
                return "";
        }
    }
}
