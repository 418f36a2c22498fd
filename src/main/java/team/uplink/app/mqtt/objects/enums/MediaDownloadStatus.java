package team.uplink.app.mqtt.objects.enums;

/**
 * Local state of a message's media file; stored by name, never sent.
 */
public enum MediaDownloadStatus {
    /**
     * Stored by name, so renaming a constant breaks values already saved.
     */
    NOT_DOWNLOADED,
    NOT_DOWNLOADED_YET,
    DOWNLOADED,
    VALIDATED,
    DELETED_FROM_SERVER,
    UPLOADING,
    TRANSMISSION_FAILED
}
