/*
 * Models a user for Gson. Single-letter keys carry the id, name parts, position, department, site,
 * tags, role, gender, birth date and last activity; the keys n, p, d and x match the ones listed
 * in CompanySettings.USER_SEARCH_FIELDS. The transient type, typing state and image timestamp
 * exist only locally. Users sort by surname, then forename, with nulls last, and are equal by id
 * alone.
 */
package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.enums.Gender;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.model.objects.enums.UserType;

public class User implements Comparable<User> {

  @SerializedName("i")
  private String mId;
  @SerializedName("g")
  private Gender mGender;
  @SerializedName("b")
  private long mDateOfBirth;
  @SerializedName("p")
  private String mPosition;
  @SerializedName("d")
  private Tag mDepartment;
  @SerializedName("x")
  private Tag mSite;
  @SerializedName("t")
  private List<Tag> mTags;
  @SerializedName("n")
  private String mName;
  @SerializedName("f")
  private String mForename;
  @SerializedName("s")
  private String mSurname;
  @SerializedName("r")
  private UserRole mRole;
  @SerializedName("a")
  private long mLastActive;

  /**
   * Gson skips transient fields both ways, so these four come only from the constructor or setters
   * and are lost on a JSON round trip.
   */
  private transient UserType mType;
  private transient boolean mIsTyping;
  private transient long mLastTypingTimestamp;
  private transient long mImageTimestamp;

  /**
   * Gender, birth date and tags are not set here and stay null or 0 until their setters are
   * called.
   */
  public User(final String id, final String name, final String position,
              final Tag department, final Tag site, final UserType type,
              final long timestamp, final UserRole role, final String forename,
              final String surname, final long lastActive) {

    mId = id;
    mName = name;

    mForename = forename;
    mSurname = surname;

    mPosition = position;
    mDepartment = department;
    mSite = site;

    mType = type;
    mImageTimestamp = timestamp;

    mRole = role;
    mLastActive = lastActive;
  }

  /**
   * Delegates with a last-active value of -1 for callers that have no activity time.
   */
  public User(final String id, final String name, final String position,
              final Tag department, final Tag site, final UserType type,
              final long timestamp, final UserRole role, final String forename,
              final String surname) {

    this(id, name, position, department, site, type, timestamp, role,
            forename, surname, -1L);
  }

  public String getId() {
    return mId;
  }

  public void setId(String id) {
    mId = id;
  }

  public Gender getGender() {
    return mGender;
  }

  public void setGender(Gender gender) {
    mGender = gender;
  }

  public long getDateOfBirth() {
    return mDateOfBirth;
  }

  public void setDateOfBirth(long dateOfBirth) {
    mDateOfBirth = dateOfBirth;
  }

  public String getPosition() {
    return mPosition;
  }

  public void setPosition(String position) {
    mPosition = position;
  }

  public Tag getDepartment() {
    return mDepartment;
  }

  public void setDepartment(Tag department) {
    mDepartment = department;
  }

  public Tag getSite() {
    return mSite;
  }

  public void setSite(Tag site) {
    mSite = site;
  }

  public List<Tag> getTags() {
    return mTags;
  }

  public void setTags(List<Tag> tags) {
    mTags = tags;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getForename() {
    return mForename;
  }

  public void setForename(String forename) {
    mForename = forename;
  }

  public String getSurname() {
    return mSurname;
  }

  public void setSurname(String surname) {
    mSurname = surname;
  }

  public UserType getType() {
    return mType;
  }

  public void setType(UserType type) {
    mType = type;
  }

  public long getImageTimestamp() {
    return mImageTimestamp;
  }

  public void setImageTimestamp(long timestamp) {
    mImageTimestamp = timestamp;
  }

  public UserRole getRole() {
    return mRole;
  }

  public void setRole(UserRole role) {
    mRole = role;
  }

  public long getLastActive() {
    return mLastActive;
  }

  public void setLastActive(long lastActive) {
    mLastActive = lastActive;
  }

  public boolean isTyping() {
    return mIsTyping;
  }

  public void setTyping(boolean typing) {
    mIsTyping = typing;
  }

  public long getLastTypingTimestamp() {
    return mLastTypingTimestamp;
  }

  public void setLastTypingTimestamp(long lastTypingTimestamp) {
    mLastTypingTimestamp = lastTypingTimestamp;
  }

  @Override
  public int compareTo(User another) {

    // When both surnames are null, only the forenames decide the order, and a null forename sorts
    // after a non-null one.
    if (mSurname == null && another.getSurname() == null) {
      if (mForename == null && another.getForename() == null) {
        return 0;
      }
      if (mForename == null) {
        return 1;
      }
      if (another.getForename() == null) {
        return -1;
      }
      return mForename.compareTo(another.getForename());
    }

    // A missing surname sorts after any present surname. For example, (null, "Ben") compared with
    // ("Meyer", "Anna") returns 1, so Ben comes last.
    if (mSurname == null) {
      return 1;
    }
    if (another.getSurname() == null) {
      return -1;
    }
    // String.compareTo orders by UTF-16 code units and is case-sensitive, so "adams" sorts after
    // "Zimmer".
    final int compared = mSurname.compareTo(another.getSurname());
    // Equal surnames fall back to the forename with the same null-last rule. For example, "Smith,
    // Bob" against "Smith, Ann" gives "Bob".compareTo("Ann") > 0, so Ann sorts first.
    if (compared == 0) {
      if (mForename == null && another.getForename() == null) {
        return 0;
      }
      if (mForename == null) {
        return 1;
      }
      if (another.getForename() == null) {
        return -1;
      }
      return mForename.compareTo(another.getForename());
    }

    return compared;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses only the id, which matches hashCode below; names, role and the transient state
    // play no part.
    return (mId.equals(((User) o).getId()));
  }

  @Override
  public int hashCode() {
    return mId.hashCode();
  }
}
