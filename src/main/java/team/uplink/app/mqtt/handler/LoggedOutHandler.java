/*
 * Callback with no arguments, run when the user is logged out.
 */
package team.uplink.app.mqtt.handler;

public interface LoggedOutHandler {

    void handleLoggedOut();
}
