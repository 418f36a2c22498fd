/*
 * Callback for a user profile. UserProfileReceiver fills these parameters by position from a
 * UserProfileResponse, so reordering them here requires the same change in that call.
 */
package team.uplink.app.mqtt.handler.user;

import com.google.gson.JsonObject;

import java.util.List;

import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.enums.Gender;

public interface UserProfileHandler {

    void handleUserProfile(String userId, String firstName, Gender gender, long birthday, String lastname, Tag state,
                           Tag sector, List<Tag> positions, long imageTimestamp, String profileDescription,
                           String alternativeProfileLink, JsonObject customData);
}
