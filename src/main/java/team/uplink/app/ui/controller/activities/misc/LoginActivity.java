/*
 * Reads a user id and password from two text fields and stores them with MyUserManager. It then
 * asks the managers for users, groups, admin peer groups and tags, passing null arguments. Finally
 * it opens MainActivity as the only screen of a new task.
 */
package team.uplink.app.ui.controller.activities.misc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.messages.GroupsManager;
import team.uplink.app.model.manager.messages.TagsManager;
import team.uplink.app.model.manager.messages.UserMessagesManager;
import team.uplink.app.ui.controller.activities.MainActivity;

/**
 * Stores the user id and password; the broker checks them when the connection is made.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mUserIdEt;
    private EditText mPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUserIdEt = findViewById(R.id.login_user_id_et);
        mPasswordEt = findViewById(R.id.login_password_et);
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the id is trimmed; the password keeps any spaces exactly as typed.
        String userId = mUserIdEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // An id made only of spaces trims to empty and is refused with a short toast, just like an
        // empty password.
        if (userId.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.login_fields_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        MyUserManager.getInstance().setMyUser(userId, password);
        // A new login has no users, groups or tags stored; the requests wait for the connection
        UserMessagesManager.getUsers(null, null);
        GroupsManager.getMyGroups(null);
        GroupsManager.getMyAdminPeerGroups(null);
        TagsManager.getAllTags(null);

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and any below it, so Back from MainActivity
        // does not return to the login form.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
