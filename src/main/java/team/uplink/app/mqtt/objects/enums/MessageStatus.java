package team.uplink.app.mqtt.objects.enums;

/**
 * Local send state of a chat message; stored by name, never sent.
 */
public enum MessageStatus {
    /**
     * Stored by name, so renaming a constant breaks values already saved.
     */
    PENDING,
    DELIVERED
}
