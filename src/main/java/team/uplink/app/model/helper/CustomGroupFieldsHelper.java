package team.uplink.app.model.helper;

import team.uplink.app.model.objects.CompanySettings;

public class CustomGroupFieldsHelper {

    /**
     * Data of a group is downloadable only when a custom field key for it is configured. Groups
     * carry no custom fields in this app, so the setting alone decides.
     */
    public static boolean isDataDownloadableFromTopic(String topic) {
        // topic is ignored, so every group gets the same answer.
        return !CompanySettings.Groups.CustomFields.DOWNLOADABLE_DATA_KEY.isEmpty();
    }
}
