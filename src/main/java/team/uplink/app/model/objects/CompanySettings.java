package team.uplink.app.model.objects;

/**
 * This class provides all the constants and modes for the different customers.
 */

public final class CompanySettings {

  /**
   * Common prefix for identifiers specific to this customer build.
   */
  public static final String PREFIX = "team.uplink.app.insider.";
  public static final String COMPANY_NAME = "insider"; // name of the company

  public static final boolean IS_TEST_VERSION = false;

  public static final int MAX_VIDEO_SIZE_MB = 150; // maximum video size in megabytes
  /**
   * The app connects to this host and port as its server; port 8883 is the usual port for MQTT
   * over TLS.
   */
  public static final String BROKER_HOST_NAME = "server.example"; // Host name of server
  public static final int BROKER_PORT_NUMBER = 8883; // Port of server
  public static final String ADMIN_TOOL_URL = "https://server.example/admin"; // address of the admin tool
  public static final int MIN_PASSWORD_LENGTH = 6; // minimum characters required for new password

  public static final boolean CUSTOM_LINKS_ENABLED = true;
  public static final boolean PEER_GROUPS_ENABLED = true;
  public static final boolean PRIVATE_GROUPS_ENABLED = false;
  public static final boolean ONE_ON_ONE_GROUPS_ENABLED = true;
  public static final boolean NEWS_ENABLED = true;
  public static final boolean CHATS_ENABLED = true;
  public static final boolean SUGGESTIONS_ENABLED = true;
  public static final boolean PINBOARD_ENABLED = true;
  public static final boolean OPINIONS_ENABLED = true;
  public static final boolean DONE_MARKS_ENABLED = true;
  public static final boolean FORMS_ENABLED = false;
  public static final boolean DOCUMENTS_ENABLED = false;
  public static final boolean SITES_ENABLED = true;
  public static final boolean SELECTABLE_TAGS_ENABLED = true;
  public static final boolean BADGE_COUNT_MUTABLE = false;
  public static final boolean APPLICATIONS_ENABLED = false;
  public static final boolean TYPING_ENABLED = false; // send and receive if user is typing
  public static final boolean MESSAGE_FORWARDING_ENABLED = true; // send and receive forwards

  // fields which are excluded from the profile presentation within the application
  public static final String[] EXCLUDED_PROFILE_FIELDS = {};

  public static final String[] USER_SEARCH_FIELDS = {
          "n", // user name
          "p", // position
          "d", // department
          "x" // site
  };

  /**
   * This final sub class provides information on the default behaviour of the application regarding the settings of
   * users.
   */
  public final class User {

    public static final boolean PASSWORD_EDITABLE = true;
    public static final boolean PROFILE_EDITABLE = false;

    /**
     * User settings used in lite mode instead of the ones above.
     */
    public final class Lite {

      public static final boolean PASSWORD_EDITABLE = true;
      public static final boolean PROFILE_EDITABLE = false;
    }
  }

  /**
   * This final sub class provides the different storage types and locations the storage manager is allowed to interact
   * with.
   */
  public final class Storage {
    /**
     * When true, the storage manager creates only an internal storage directory.
     */
    public static final boolean ONLY_INTERNAL = true; // only create an internal storage directory
    public static final String COMPANY_DIRECTORY = "insideR";
  }

  /**
   * This final sub class provides information on how to handle media which can be accessed by the application, for
   * example image maximum sizes.
   */
  public final class Media {

    public static final boolean ONLY_FROM_APP = false;

    public final class Image {

      /**
       * JPEG quality passed to compression, from 0 to 100. 100 keeps the most detail and gives the
       * largest files.
       */
      public static final int IMAGE_QUALITY = 100; // adjust the jpeg compression from 0 - 100
      /**
       * Largest allowed bitmap dimension, in pixels.
       */
      public static final int MAX_BITMAP_SIZE = 1920; // maximum bitmap size in pixels
    }
  }

  /**
   * This final sub class provides information on how to handle messages and their media attachments within the
   * application.
   */
  public final class Messages {

    public static final boolean SHARE_TO_ENABLED = true;
    public static final boolean PRIVATE_MESSAGES_DELETABLE = false; // if users are allowed to delete their own private
    // messages
    public static final boolean AUDIO_MESSAGE_ENABLED = true;
    /**
     * A negative value, such as the default -1, disables the limit. Otherwise messages and their
     * attachments are kept only this many milliseconds after their original timestamp.
     */
    public static final long MAX_STORING_TIME_MILLIS = -1L; // if not negative, messages and their media attachments
    // will be stored no longer, beginning from their original timestamp
    public static final boolean SEND_FILES_ENABLED = true;
  }

  /**
   * This final sub class provides the login settings for user.
   */
  public final class Login {

    public static final boolean CUSTOM_CHECKBOX = false; // whether to show a custom checkbox on the login screen
    public static final boolean PW_CHANGE_PROMPT = false; // whether to display a prompt if the password hasn't ever
    // been changed
    public static final String FORGOT_PW_MAIL = ""; // where to navigate the "forgot password" button to
  }

  /**
   * This final sub class provides information on how to handle pinboards and their related files within the
   * application.
   */
  public final class Pinboard {

    /**
     * When true, only observers and the localized owner may write in pinboards.
     */
    public static final boolean ONLY_READABLE = false;  // only allow the observers and the localized owner to write
    // within the pinboards
  }

  public final class Groups {

    // Show the group labels on side nav
    public static final boolean SHOW_CUSTOM_LABELS = false;

    // Show the group sections on side nav
    public static final boolean SECTIONING = false;

    public final class CustomFields {

      // custom field key in which the download url is placed
      public static final String DOWNLOADABLE_DATA_KEY = "";
    }
  }

  /**
   * This final sub class provides the different settings of the lite mode, where only few functionalities are enabled.
   */
  public final class Lite {

    /**
     * When false, lite mode presents users as students.
     */
    public static final boolean SHOW_AS_EMPLOYEES = false; // to show users as employees instead of students
    public static final boolean SHOW_STAFF_DIRECTORY = false; // to show studies instead of staff directory

    // fixed features of lite mode
    public static final boolean CUSTOM_LINKS_ENABLED = true;
    /**
     * These flags are the lite-mode counterparts of the top-level feature flags. They are fixed
     * per build and are not derived from those flags.
     */
    public static final boolean PEER_GROUPS_ENABLED = true;
    public static final boolean PRIVATE_GROUPS_ENABLED = false;
    public static final boolean ONE_ON_ONE_GROUPS_ENABLED = false;
    public static final boolean NEWS_ENABLED = true;
    public static final boolean CHATS_ENABLED = true;
    public static final boolean SUGGESTIONS_ENABLED = true;
    public static final boolean PINBOARD_ENABLED = true;
    public static final boolean OPINIONS_ENABLED = true;
    public static final boolean FORMS_ENABLED = false;
    public static final boolean DOCUMENTS_ENABLED = false;
    public static final boolean SITES_ENABLED = true;
    public static final boolean SELECTABLE_TAGS_ENABLED = true;
    public static final boolean APPLICATIONS_ENABLED = false;
  }

  /**
   * This final sub class provides the settings of the suggestions.
   */
  public final class Suggestions {

    public static final boolean PIN_ENABLED = false; // enable the pin function in suggestions
  }
}
