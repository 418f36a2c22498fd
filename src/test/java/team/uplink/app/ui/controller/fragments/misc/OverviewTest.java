package team.uplink.app.ui.controller.fragments.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import team.uplink.app.AppReset;
import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.model.objects.enums.UserType;
import team.uplink.app.mqtt.service.MqttService;
import team.uplink.app.ui.controller.activities.MainActivity;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;
import team.uplink.app.ui.controller.activities.misc.SettingsActivity;
import team.uplink.app.ui.controller.activities.pinboard.PinboardsActivity;
import team.uplink.app.ui.controller.activities.site.SitesActivity;
import team.uplink.app.ui.controller.activities.suggestion.SuggestionsActivity;
import team.uplink.app.ui.controller.activities.tags.SelectTagsActivty;
import team.uplink.app.ui.controller.activities.user.UsersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
    }

    private static MainActivity showOverview(UserRole role) {
        // The row shows the name stored in the database ("Anna Admin"), not the login name.
        MyUserManager.getInstance().setMyUser("anna", "tok");
        DbManager.getInstance().insertUser(new User("anna", "Anna Admin", null, null, null, UserType.EMPLOYEE,
                0, role, "Anna", "Admin"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes away whatever opening the main screen started, so click() returns only what the
        // row started.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    private static Intent click(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void setPinboardsCount(int count) {
        // "kind_5" in the "notifications" preferences is the count read back as
        // getNotificationsInt(5).
        RuntimeEnvironment.getApplication().getSharedPreferences("notifications", Context.MODE_PRIVATE)
                .edit().putInt("kind_5", count).commit();
    }

    @Test
    public void rowsFollowTheSettingsAndOpenTheirScreens() {
        // A count that is not zero, so clearing it on open can be seen.
        setPinboardsCount(7);
        MainActivity main = showOverview(UserRole.ADMIN);

        for (int id : new int[]{R.id.overview_pinboards, R.id.overview_my_suggestions, R.id.overview_tags,
                R.id.overview_users, R.id.overview_sites, R.id.overview_settings, R.id.overview_logout,
                R.id.overview_to_admin}) {
            // The resource entry name is the failure message, so it names the row that is not
            // shown.
            assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).isShown());
        }
        for (int id : new int[]{R.id.overview_forms, R.id.overview_documents, R.id.overview_applications}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals("Anna Admin", ((TextView) main.findViewById(R.id.overview_user_tv)).getText().toString());

        int[] rows = {R.id.overview_pinboards, R.id.overview_my_suggestions, R.id.overview_tags,
                R.id.overview_users, R.id.overview_sites, R.id.overview_settings};
        Class<?>[] screens = {PinboardsActivity.class, SuggestionsActivity.class, SelectTagsActivty.class,
                UsersActivity.class, SitesActivity.class, SettingsActivity.class};
        // rows and screens are parallel: the same index is a row and the screen it opens.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(main, rows[i]).getComponent().getClassName());
        }
        // Opening the pinboards clears their count
        assertEquals(0, NotificationsManager.getInstance().getNotificationsInt(5));

        Intent admin = click(main, R.id.overview_to_admin);
        assertEquals(Intent.ACTION_VIEW, admin.getAction());
        // Only the scheme of the admin link is checked.
        assertEquals("https", admin.getData().getScheme());

        // Without the admin role there is no admin row
        MainActivity userMain = showOverview(UserRole.USER);
        assertEquals(View.GONE, userMain.findViewById(R.id.overview_to_admin).getVisibility());
    }

    @Test
    public void logoutClearsUserStopsServiceAndOpensLogin() {
        MainActivity main = showOverview(UserRole.USER);
        main.findViewById(R.id.overview_logout).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.really_logout), dialog.getContentView().getText().toString());
        // Still logged in until the dialog is confirmed.
        assertTrue(MyUserManager.getInstance().isLoggedIn());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(MyUserManager.getInstance().isLoggedIn());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MqttService.class.getName(), stopped.getComponent().getClassName());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means Back from login does not return to the logged-out screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pinboardsBadgeShowsTheCount() {
        MainActivity main = showOverview(UserRole.USER);
        OverviewFragment overview = (OverviewFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        TextView badge = main.findViewById(R.id.overview_pinboards_badge_tv);
        View badgeBg = main.findViewById(R.id.overview_pinboards_badge_bg);
        View label = ((ViewGroup) main.findViewById(R.id.overview_pinboards)).getChildAt(0);

        // 0 hides the badge. 100 shows "99+", since counts above 99 are capped. 99 and 1 show as
        // is.
        int[] counts = {0, 100, 99, 1};
        String[] texts = {null, "99+", "99", "1"};
        for (int i = 0; i < counts.length; i++) {
            setPinboardsCount(counts[i]);
            // The badge is re-read explicitly after each count is written.
            overview.updatePinboardsBadge();
            int visibility = texts[i] == null ? View.GONE : View.VISIBLE;
            assertEquals(visibility, badge.getVisibility());
            assertEquals(visibility, badgeBg.getVisibility());
            if (texts[i] != null) {
                assertEquals(texts[i], badge.getText().toString());
                // The label keeps most of the row; the accent shape has the number's own size
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(label.getWidth() > badge.getRootView().getWidth() / 2);
                assertTrue(badgeBg.getHeight() > 0);
                // Compared as "WxH" strings so a failure shows both sizes.
                assertEquals(badge.getWidth() + "x" + badge.getHeight(), badgeBg.getWidth() + "x" + badgeBg.getHeight());
            }
        }
    }
}
