/*
 * Carries a user-profile reply. The superclass gets MessageType.USER_PROFILE and a status code.
 * This class adds the profile fields, each written by Gson under its single-letter key. Custom
 * fields are declared as JsonElement, while the constructor only accepts a JsonObject. A JSON null
 * read into that field can arrive as JsonNull, and getCustomFields turns it into Java null.
 */
package team.uplink.app.mqtt.objects.messages.user;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import team.uplink.app.model.objects.enums.Gender;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeMessage;

/**
 * Message type: User profile response
 *
 */
public class UserProfileResponse extends ResponseWithStatusCodeMessage {

    @SerializedName("i")
    private String mUserId;
    @SerializedName("n")
    private String mDisplayName;
    @SerializedName("g")
    private Gender mGender;
    @SerializedName("b")
    private long mDateOfBirth;
    @SerializedName("p")
    private String mPosition;
    @SerializedName("d")
    private String mDepartmentId;
    @SerializedName("x")
    private String mSite;
    /**
     * The list is kept by reference, and getTagIds returns that same list, so changes made through
     * either side alter this message.
     */
    @SerializedName("t")
    private ArrayList<String> mTagIds;
    @SerializedName("r")
    private UserRole mRole;
    @SerializedName("a")
    private long mLastActive;
    @SerializedName("h")
    private String mPhoneNumber;
    @SerializedName("m")
    private String mMailAddress;
    /**
     * Typed as JsonElement rather than JsonObject, so reading a JSON null here can yield JsonNull
     * instead of failing; getCustomFields narrows it back.
     */
    @SerializedName("z")
    private JsonElement mCustomFields;

    public UserProfileResponse(StatusCode statusCode,
                               String id,
                               String displayName,
                               Gender gender,
                               long dateOfBirth,
                               String position,
                               String departmentId,
                               String site,
                               ArrayList<String> tagIds,
                               UserRole role,
                               long lastActive,
                               String phoneNumber,
                               String mailAddress,
                               JsonObject customFields) {
        // The message type is fixed here, so callers only supply the status code and the profile
        // data.
        super(MessageType.USER_PROFILE, statusCode);

        mUserId = id;
        mDisplayName = displayName;
        mGender = gender;
        mDateOfBirth = dateOfBirth;
        mPosition = position;
        mDepartmentId = departmentId;
        mSite = site;
        mTagIds = tagIds;
        mRole = role;
        mLastActive = lastActive;
        mPhoneNumber = phoneNumber;
        mMailAddress = mailAddress;
        // A null customFields argument stays null. getCustomFields passes it through unchanged,
        // because null is not an instance of JsonNull.
        mCustomFields = customFields;
    }

    // Getters & Setters

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender mGender) {
        this.mGender = mGender;
    }

    public long getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(long mDateOfBirth) {
        this.mDateOfBirth = mDateOfBirth;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String mPosition) {
        this.mPosition = mPosition;
    }

    public String getDepartmentId() {
        return mDepartmentId;
    }

    public void setDepartmentId(String mDepartmentId) {
        this.mDepartmentId = mDepartmentId;
    }

    public String getSite() {
        return mSite;
    }

    public void setSite(String mSite) {
        this.mSite = mSite;
    }

    public ArrayList<String> getTagIds() {
        return mTagIds;
    }

    public void setTagIds(ArrayList<String> mTagIds) {
        this.mTagIds = mTagIds;
    }

    public UserRole getRole() {
        return mRole;
    }

    public void setRole(UserRole mRole) {
        this.mRole = mRole;
    }

    public long getLastActive() {
        return mLastActive;
    }

    public void setLastActive(long mLastActive) {
        this.mLastActive = mLastActive;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getMailAddress() {
        return mMailAddress;
    }

    public void setMailAddress(String mMailAddress) {
        this.mMailAddress = mMailAddress;
    }

    public JsonObject getCustomFields() {
        // Any value that is not JsonNull, including Java null, is cast to JsonObject. If the field
        // holds a JsonPrimitive or JsonArray, the cast throws ClassCastException.
        if (!(mCustomFields instanceof JsonNull)) {
            return (JsonObject)mCustomFields;
        }
        else {
            // Only the JsonNull case reaches here. It is mapped to Java null, so callers need a
            // single null check for both "absent" and "explicit null".
            return null;
        }
    }
}
