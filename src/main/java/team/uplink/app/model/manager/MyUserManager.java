package team.uplink.app.model.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import team.uplink.app.MyApplication;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.UserRole;

/**
 * Keeps the logged-in user (id, token, anonymity pin) and this installation's client id in the
 * default shared preferences. The client id is made once and survives a logout.
 */
public class MyUserManager {

    private static final String PREFS_USER_ID = "u_id";
    private static final String PREFS_TOKEN = "u_token";
    private static final String PREFS_PIN = "u_pin";
    private static final String PREFS_CLIENT_ID = "u_client_id";

    private static MyUserManager sMyUserManager = null;

    private MyUserManager() {
    }

    /**
     * Not synchronized. The object holds no state, so instances created by racing threads behave
     * alike.
     */
    public static MyUserManager getInstance() {
        if (sMyUserManager == null)
            sMyUserManager = new MyUserManager();

        return sMyUserManager;
    }

    private SharedPreferences getPrefs() {
        // Read from preferences on every call, so values written elsewhere are seen at once.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
    }

    public void setMyUser(String userId, String token) {
        getPrefs().edit()
                .putString(PREFS_USER_ID, userId)
                .putString(PREFS_TOKEN, token)
                .apply();
        // Ensures a client id exists once a user is set.
        getClientId();
    }

    public boolean isLoggedIn() {
        // Needs both id and token; the pin does not count.
        return getUserId() != null && getToken() != null;
    }

    public String getClientId() {
        // apply() writes to disk later, but the value is in memory at once, so the next call
        // returns this same id.
        String clientId = getPrefs().getString(PREFS_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            getPrefs().edit().putString(PREFS_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    public String getToken() {
        return getPrefs().getString(PREFS_TOKEN, null);
    }

    public String getUserId() {
        return getPrefs().getString(PREFS_USER_ID, null);
    }

    /**
     * The stored user's name, or the user id while the profile is not stored yet.
     */
    public String getUsername() {
        User user = DbManager.getInstance().getUser(getUserId());
        if (user != null && user.getName() != null)
            return user.getName();

        return getUserId();
    }

    public boolean isMyUserId(String userId) {
        // False for every id, null included, while logged out.
        return getUserId() != null && getUserId().equals(userId);
    }

    public boolean isAdmin() {
        User user = DbManager.getInstance().getUser(getUserId());
        // False while the user's profile is not stored.
        return user != null && user.getRole() == UserRole.ADMIN;
    }

    public void setAnonymityPin(String pin) {
        // A null pin removes the entry.
        getPrefs().edit().putString(PREFS_PIN, pin).apply();
    }

    /**
     * Logs out: forgets the user id, token and pin, but keeps the client id.
     */
    public void deleteMyUser() {
        getPrefs().edit()
                .remove(PREFS_USER_ID)
                .remove(PREFS_TOKEN)
                .remove(PREFS_PIN)
                .apply();
    }

    /**
     * These switches come from the fixed company settings, not from the stored user.
     */
    public boolean areApplicationsEnabled() {
        return CompanySettings.APPLICATIONS_ENABLED;
    }

    public boolean areFormsEnabled() {
        return CompanySettings.FORMS_ENABLED;
    }

    public boolean arePinboardsEnabled() {
        return CompanySettings.PINBOARD_ENABLED;
    }

    public boolean areSuggestionsEnabled() {
        return CompanySettings.SUGGESTIONS_ENABLED;
    }

    public boolean areDocumentsEnabled() {
        return CompanySettings.DOCUMENTS_ENABLED;
    }

    public boolean areSelectableTagsEnabled() {
        return CompanySettings.SELECTABLE_TAGS_ENABLED;
    }

    /**
     * Only the lite mode has a setting for the staff directory, so it is always shown here.
     */
    public boolean isStaffDirectoryEnabled() {
        return true;
    }

    public boolean areSitesEnabled() {
        return CompanySettings.SITES_ENABLED;
    }

    public boolean areCustomLinksEnabled() {
        return CompanySettings.CUSTOM_LINKS_ENABLED;
    }
}
