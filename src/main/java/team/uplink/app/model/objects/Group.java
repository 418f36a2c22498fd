package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.objects.enums.GroupType;

/**
 * A chat group, addressed by its topic.
 */
public class Group {

    @SerializedName("t")
    private String mTopic;
    @SerializedName("n")
    private String mTitle;
    @SerializedName("y")
    private GroupType mType;
    @SerializedName("o")
    private String mOwnerId;
    /**
     * This list may be shared with the caller; only the copy constructor makes a fresh one.
     */
    @SerializedName("m")
    private List<User> mMembers;
    /**
     * JSON array of the ids of the members that cannot be removed.
     */
    @SerializedName("f")
    private String mFixedMembers;

    public Group(final String topic, final String title, final GroupType type,
                 final String ownerId, final List<User> members, final String fixedMembers) {
        mTopic = topic;
        mTitle = title;
        mType = type;
        mOwnerId = ownerId;
        mMembers = members;
        mFixedMembers = fixedMembers;
    }

    /**
     * Copies the group with a new member list, so adding to the copy leaves the original unchanged.
     */
    public Group(final Group group) {
        // A group without a member list throws NullPointerException here; the User objects are
        // shared, not copied.
        this(group.mTopic, group.mTitle, group.mType, group.mOwnerId,
                new ArrayList<>(group.mMembers), group.mFixedMembers);
    }

    public String getTopic() {
        return mTopic;
    }

    public String getTitle() {
        return mTitle;
    }

    public GroupType getType() {
        return mType;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public List<User> getMembers() {
        return mMembers;
    }

    public String getFixedMembers() {
        return mFixedMembers;
    }

    /**
     * This adds to the list the group holds, which is the caller's own unless the copy constructor
     * made it.
     */
    public void addMember(User user) {
        mMembers.add(user);
    }
}
