package team.uplink.app.ui.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import team.uplink.app.AppReset;
import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;
import team.uplink.app.ui.controller.fragments.misc.OverviewFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
    }

    @Test
    public void withoutUserMainActivityOpensLoginAndFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsThenStoresUserAndShowsOverview() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText userId = login.findViewById(R.id.login_user_id_et);
        EditText password = login.findViewById(R.id.login_password_et);
        String refused = login.getString(R.string.login_fields_empty);

        String[][] empty = {{"", ""}, {"  ", "pw"}, {"anna", ""}};
        for (String[] fields : empty) {
            ShadowToast.reset();
            userId.setText(fields[0]);
            password.setText(fields[1]);
            login.findViewById(R.id.login_btn).performClick();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertFalse(MyUserManager.getInstance().isLoggedIn());
            assertNull(shadowOf(login).getNextStartedActivity());
        }

        userId.setText(" anna ");
        password.setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("anna", MyUserManager.getInstance().getUserId());
        assertEquals("secret", MyUserManager.getInstance().getToken());
        assertTrue(login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        Fragment overview = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(overview instanceof OverviewFragment);
        assertTrue(overview.isResumed());
        assertTrue(overview.getView().findViewById(R.id.overview_settings).isShown());
    }
}
