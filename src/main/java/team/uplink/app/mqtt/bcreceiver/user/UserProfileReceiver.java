/*
 * Rebuilds a user profile from a profile broadcast. The EXTRA_JSON string becomes a
 * UserProfileResponse, its ids are resolved to stored Tag objects through getTag, and each
 * registered handler receives the values as positional arguments.
 */
package team.uplink.app.mqtt.bcreceiver.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.mqtt.handler.user.UserProfileHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.messages.user.UserProfileResponse;

/**
 * Hands the profile's values to the handlers in the order of the response's fields (the role is
 * not passed); the department, site and tag ids become the stored tags.
 */
public class UserProfileReceiver extends BroadcastReceiver {

    private final List<UserProfileHandler> mHandlers = new ArrayList<>();

    public void registerHandler(UserProfileHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(UserProfileHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserProfileResponse profile = MyMessageManager.getInstance().getGson().fromJson(intent.getStringExtra(MessageBroadcaster.EXTRA_JSON), UserProfileResponse.class);
        // Built once, and the same list is given to every handler.
        List<Tag> tags = new ArrayList<>();
        // A profile with no tag ids yields an empty list, not null.
        if (profile.getTagIds() != null) {
            for (String tagId : profile.getTagIds()) {
                Tag tag = getTag(tagId);
                // Ids whose lookup yields null are dropped, so the list can be shorter than the id
                // list. For example, ids a, b and c, where only b finds no tag, give two tags.
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }
        for (UserProfileHandler handler : mHandlers) {
            // Department and site also go through getTag, so a null or unresolved id arrives as a
            // null Tag.
            handler.handleUserProfile(profile.getUserId(), profile.getDisplayName(), profile.getGender(), profile.getDateOfBirth(),
                    profile.getPosition(), getTag(profile.getDepartmentId()), getTag(profile.getSite()), tags,
                    profile.getLastActive(), profile.getPhoneNumber(), profile.getMailAddress(), profile.getCustomFields());
        }
    }

    /**
     * A null id returns null without touching the tag store.
     */
    private static Tag getTag(String id) {
        return id == null ? null : DbTagsManager.getTag(id);
    }
}
