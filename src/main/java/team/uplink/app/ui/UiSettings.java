/*
 * Collects UI switches and colour choices as static fields, grouped by screen area. The int values
 * are Android color resource ids from R.color, not ARGB values, so views must resolve them through
 * the resources before applying them.
 */
package team.uplink.app.ui;

import team.uplink.app.R;

public class UiSettings {

    /**
     * Unlike the other fields this is not final, so any code can flip it at runtime and every
     * later reader sees the change.
     */
    public static boolean SHOW_PDF_IN_APP = true;

    public class Overview {
        public static final int HEADER_COLOR = R.color.secondary;
    }

    public class ContextMenu {
        public static final int DIVIDER_COLOR = R.color.white;
    }

    public class BottomSkittles {
        public static final int COLOR = R.color.secondary;
        public static final int IMAGE_COLOR = R.color.secondary;
    }

    public class BottomNavigation {
        public static final boolean setInactiveColor = false;
        public static final int ACCENT_COLOR = R.color.secondary;

        public static final int INACTIVE_COLOR = R.color.grey;

        public static final int NOTIFICATION_BACKGROUND_COLOR = R.color.secondary;
    }

    public class Messenger {
        public class Emoji {
            public static final int ICON_COLOR = R.color.secondary;
            public static final int POPUP_NOT_SHOWING_IMG_COLOR = R.color.primary;
            public static final int POPUP_SHOWING_IMG_COLOR = R.color.primary;
        }

        public class Send {
            public static final int BUTTON_COLOR = R.color.accent;
        }
    }
}
