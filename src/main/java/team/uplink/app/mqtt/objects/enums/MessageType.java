/*
 * Lists the message and response types with their wire numbers 0 to 32. Each constant carries its
 * number twice, in its SerializedName text and in its constructor argument. Gson goes by the text,
 * while getValue and fromInteger go by the integer, so the two must agree.
 */
package team.uplink.app.mqtt.objects.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Type of a message or response. Gson reads and writes the integer value.
 */
public enum MessageType {
    @SerializedName("0")
    TEXT(0),
    @SerializedName("1")
    IMAGE(1),
    @SerializedName("2")
    VIDEO(2),
    @SerializedName("3")
    FILE(3),
    @SerializedName("4")
    ADMIN(4),
    @SerializedName("5")
    TYPING(5),
    @SerializedName("6")
    ATTACHMENT(6),
    @SerializedName("7")
    DATA(7),
    @SerializedName("8")
    CREATE_DATA(8),
    @SerializedName("9")
    NEWS_TEXT(9),
    @SerializedName("10")
    NEWS_PDF(10),
    @SerializedName("11")
    NEWS_LINK(11),
    @SerializedName("12")
    OPINION(12),
    @SerializedName("13")
    CREATE_GROUP(13),
    @SerializedName("14")
    UPDATE_GROUP(14),
    @SerializedName("15")
    DELETE_GROUP(15),
    @SerializedName("16")
    REMOVE_ME_FROM_GROUP(16),
    @SerializedName("17")
    REMOVED_USERS_FROM_GROUP(17),
    @SerializedName("18")
    CHAT_ALLOCATOR(18),
    @SerializedName("19")
    USER_PROFILE(19),
    @SerializedName("20")
    USER_UPDATED_ADMIN(20),
    @SerializedName("21")
    SPECIFIC_NEWS(21),
    @SerializedName("22")
    MY_FORMS(22),
    @SerializedName("23")
    MY_FORM_REQUESTS(23),
    @SerializedName("24")
    CREATE_FORM_REQUEST(24),
    @SerializedName("25")
    UPDATE_FORM_REQUEST(25),
    @SerializedName("26")
    DELETE_FORM_REQUEST(26),
    @SerializedName("27")
    ALL_FORMS(27),
    @SerializedName("28")
    ALL_FORM_REQUESTS(28),
    @SerializedName("29")
    USERS(29),
    @SerializedName("30")
    MY_GROUPS(30),
    @SerializedName("31")
    MY_ADMIN_PEER_GROUPS(31),
    @SerializedName("32")
    ALL_TAGS(32);

    /**
     * Set once per constant by the constructor, and no two constants share a value, so a lookup by
     * value has one match.
     */
    private int mValue;
    MessageType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The integer value as a String, for upload parameters.
     */
    public static String getValue(MessageType type) {
        // Example: VIDEO gives "2", and a null type throws NullPointerException.
        return String.valueOf(type.getValue());
    }

    /**
     * Unknown integers map to TEXT.
     */
    public static MessageType fromInteger(int value) {
        // Compares mValue rather than the ordinal, scanning in declaration order; for 21 the scan
        // stops at SPECIFIC_NEWS.
        for (MessageType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        // Example: 40 or -1 matches nothing and comes back as TEXT, so a bad number looks like a
        // real text message.
        return TEXT;
    }
}
