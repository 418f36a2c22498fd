package team.uplink.app.model.objects.enums;

/**
 * What an upload is for; the integer value travels as an intent extra.
 */
public enum UploadType {
    /**
     * There are no SerializedName entries, so Gson would use the constant names rather than these
     * numbers.
     */
    USER_PROFILE(0),
    GROUP_PROFILE(1),
    CHAT_MESSAGE(2),
    DATA(3);

    private int mValue;
    UploadType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
