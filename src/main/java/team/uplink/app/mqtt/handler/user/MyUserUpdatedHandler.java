/*
 * Callback with no arguments for a change to the user's own profile.
 */
package team.uplink.app.mqtt.handler.user;

public interface MyUserUpdatedHandler {

    void handleMyUserUpdated();
}
