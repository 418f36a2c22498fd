/*
 * Builds the overview screen: a header with the current user's avatar and name, a menu of rows
 * that are each shown only when MyUserManager reports the matching feature enabled, and a list of
 * custom links loaded from DbManager. Each menu row carries an int tag, and onClick switches on
 * that tag to open an activity, show the logout dialog or open the admin page. Custom link rows
 * are rebuilt by updateCustomLinks on every onResume; each row's view tag is a key that
 * CustomLinkClickedListener matches against mCustomLinks before dispatching through
 * showCustomLink. News links are asynchronous: showNewsLink shows the progress bar and requests
 * the news, and onNewsReceived later hides it and opens a viewer. The pinboard and application
 * badges read notification categories 5 and 4 from NotificationsManager on resume and when the
 * fragment becomes visible.
 */
package team.uplink.app.ui.controller.fragments.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import team.uplink.app.GlideApp;
import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.manager.messages.NewsManager;
import team.uplink.app.model.objects.CustomLink;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.News;
import team.uplink.app.model.objects.Pinboard;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.service.MqttServiceDelegate;
import team.uplink.app.ui.controller.activities.MainActivity;
import team.uplink.app.ui.controller.activities.chat.TagGroupMessagingActivity;
import team.uplink.app.ui.controller.activities.form.FormRequestsActivity;
import team.uplink.app.ui.controller.activities.misc.ApplicationsActivity;
import team.uplink.app.ui.controller.activities.misc.DataActivity;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;
import team.uplink.app.ui.controller.activities.misc.SettingsActivity;
import team.uplink.app.ui.controller.activities.news.NewsActivity;
import team.uplink.app.ui.controller.activities.news.NewsCategoryActivity;
import team.uplink.app.ui.controller.activities.news.PdfNewsActivity;
import team.uplink.app.ui.controller.activities.news.WebNewsActivity;
import team.uplink.app.ui.controller.activities.pinboard.NotesActivity;
import team.uplink.app.ui.controller.activities.pinboard.PinboardsActivity;
import team.uplink.app.ui.controller.activities.site.SitesActivity;
import team.uplink.app.ui.controller.activities.suggestion.SuggestionsActivity;
import team.uplink.app.ui.controller.activities.tags.SelectTagsActivty;
import team.uplink.app.ui.controller.activities.user.UserProfileActivity;
import team.uplink.app.ui.controller.activities.user.UsersActivity;

public class OverviewFragment extends Fragment implements View.OnClickListener {

    /**
     * Values stored on menu rows with setTag and read back in onClick. They must stay distinct,
     * because the switch in onClick dispatches on them alone.
     */
    private static final int PINBOARDS_TAG     = 0;
    private static final int MY_SUGGESTIONS_TAG = 1;
    private static final int USERS_TAG         = 2;
    private static final int SETTINGS_TAG      = 3;
    private static final int TUTORIAL_TAG      = 4;
    private static final int LOGOUT_TAG        = 5;
    private static final int APPLICATIONS_TAG  = 6;
    private static final int TAGS_TAG          = 7;
    private static final int DOCUMENTS_TAG     = 8;
    private static final int TO_ADMIN_TAG      = 9;
    private static final int FORMS_TAG         = 10;
    private static final int SITES_TAG         = 11;

    /**
     * Avatar view. It stays null when the current user was not found in onCreateView, and
     * updateUserView checks for that before loading.
     */
    private ImageView mUserIv;
    /**
     * The four badge views are bound only when the current user exists. The badge update methods
     * check them for null, so until then those methods do nothing.
     */
    private TextView  mPinboardsBadgeTv;
    private View      mPinboardsBadgeIv;
    private TextView  mApplicationBadgeTv;
    private View      mApplicationBadgeIv;

    /**
     * Shown by showNewsLink while a news request is pending and hidden again by onNewsReceived.
     */
    private View           mProgressBar;
    private View           mProgressInterceptor;
    /**
     * Container that updateCustomLinks empties and refills with one inflated row per visible link.
     */
    private LinearLayout   mCustomLinksView;
    private TextView       mGeneralTv;
    /**
     * Links read by the last updateCustomLinks call. CustomLinkClickedListener searches this list
     * by key, so it must describe the rows currently in mCustomLinksView.
     */
    private List<CustomLink> mCustomLinks;
    /**
     * Recreated on every updateCustomLinks call and shared by all custom link rows built in that
     * pass.
     */
    private CustomLinkClickedListener mLinkClickedListener;


    /**
     * Takes no arguments. All state is read from the singletons when the view is created and
     * resumed.
     */
    public static OverviewFragment newInstance() {

        return new OverviewFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_overview, container, false);

        // Looks up the current user in the local database by id. If no user is found, the header
        // click, avatar, name and badge fields are all left unbound.
        final User user = DbManager.getInstance().getUser(MyUserManager.getInstance().getUserId());
        if(user != null) {
            View userLayout = view.findViewById(R.id.overview_user_ll);
            mUserIv = view.findViewById(R.id.overview_user_iv);
            // Started through the host activity rather than the fragment, so the result with
            // request code 312 is delivered to the activity's onActivityResult.
            userLayout.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("userId", user.getId());
                getActivity().startActivityForResult(intent, 312);
            });

            // The signature key joins the user id and the image timestamp. A new timestamp
            // therefore gives a new key, and Glide fetches the image again instead of reusing the
            // cached one. The placeholder is shown while loading and also on error.
            GlideApp.with(MyApplication.getContext())
                    .load(MediaUtils.getUserProfileGlideUrl(user.getId()))
                    .signature(new ObjectKey(user.getId()+user.getImageTimestamp()))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .error(R.drawable.person_image_placeholder)
                    .placeholder(R.drawable.person_image_placeholder)
                    .into(mUserIv);

            TextView nameTv = view.findViewById(R.id.overview_user_tv);
            nameTv.setText(user.getName());

            mPinboardsBadgeTv = view.findViewById(R.id.overview_pinboards_badge_tv);
            mPinboardsBadgeIv = view.findViewById(R.id.overview_pinboards_badge_bg);

            mApplicationBadgeTv = view.findViewById(R.id.overview_applications_badge_tv);
            mApplicationBadgeIv = view.findViewById(R.id.overview_applications_badge_bg);
        }

        // Each optional row follows this pattern: when its feature is enabled it gets its tag and
        // this fragment as click listener, otherwise it is hidden. As a result, onClick only ever
        // sees tags of visible rows.
        View pinboardsLl = view.findViewById(R.id.overview_pinboards);
        if(MyUserManager.getInstance().arePinboardsEnabled()) {
            pinboardsLl.setTag(PINBOARDS_TAG);
            pinboardsLl.setOnClickListener(this);
        }
        else {
            pinboardsLl.setVisibility(View.GONE);
        }

        View suggestionsLl = view.findViewById(R.id.overview_my_suggestions);
        if(MyUserManager.getInstance().areSuggestionsEnabled()) {
            suggestionsLl.setTag(MY_SUGGESTIONS_TAG);
            suggestionsLl.setOnClickListener(this);
        }
        else {
            suggestionsLl.setVisibility(View.GONE);
        }

        View applicationsLl = view.findViewById(R.id.overview_applications);
        if(MyUserManager.getInstance().areApplicationsEnabled()) {
            applicationsLl.setTag(APPLICATIONS_TAG);
            applicationsLl.setOnClickListener(this);
        }
        else {
            applicationsLl.setVisibility(View.GONE);
        }

        View formsLl = view.findViewById(R.id.overview_forms);
        if(MyUserManager.getInstance().areFormsEnabled()) {
            formsLl.setTag(FORMS_TAG);
            formsLl.setOnClickListener(this);
        }
        else {
            formsLl.setVisibility(View.GONE);
        }

        View documentsLl = view.findViewById(R.id.overview_documents);
        if(MyUserManager.getInstance().areDocumentsEnabled()) {
            documentsLl.setTag(DOCUMENTS_TAG);
            documentsLl.setOnClickListener(this);
        }
        else {
            documentsLl.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.general)).setTextColor(ContextCompat.getColor(MyApplication.getContext(), R.color.secondary));

        View tagsLl = view.findViewById(R.id.overview_tags);
        if(MyUserManager.getInstance().areSelectableTagsEnabled()) {
            tagsLl.setTag(TAGS_TAG);
            tagsLl.setOnClickListener(this);
        }
        else {
            tagsLl.setVisibility(View.GONE);
        }

        View usersLl = view.findViewById(R.id.overview_users);
        if(MyUserManager.getInstance().isStaffDirectoryEnabled()) {
            usersLl.setTag(USERS_TAG);
            usersLl.setOnClickListener(this);
        }
        else {
            usersLl.setVisibility(View.GONE);
        }

        View sitesLl = view.findViewById(R.id.overview_sites);
        if(MyUserManager.getInstance().areSitesEnabled()) {
            sitesLl.setTag(SITES_TAG);
            sitesLl.setOnClickListener(this);
        }
        else {
            sitesLl.setVisibility(View.GONE);
        }

        mCustomLinksView = view.findViewById(R.id.custom_links_layout);

        // Settings and logout have no feature check, so they are always shown and clickable.
        View settingsLl = view.findViewById(R.id.overview_settings);
        settingsLl.setTag(SETTINGS_TAG);
        settingsLl.setOnClickListener(this);

        View toAdminLl = view.findViewById(R.id.overview_to_admin);
        // Shown only for admins. The row is made VISIBLE explicitly in this branch, and GONE
        // otherwise.
        if(MyUserManager.getInstance().isAdmin()) {
            toAdminLl.setVisibility(View.VISIBLE);
            toAdminLl.setTag(TO_ADMIN_TAG);
            toAdminLl.setOnClickListener(this);
        }
        else {
            toAdminLl.setVisibility(View.GONE);
        }

        View logoutLl = view.findViewById(R.id.overview_logout);
        logoutLl.setTag(LOGOUT_TAG);
        logoutLl.setOnClickListener(this);

        // Both progress views are bound here. onNewsReceived uses mProgressBar, so it must not run
        // before onCreateView.
        mProgressBar = view.findViewById(R.id.progress_bar);
        mProgressInterceptor = view.findViewById(R.id.progress_bar_interceptor);

        return view;
    }


    @Override
    public void onResume() {

        // Badge counts and custom links can change while another screen is in front. Refreshing
        // them on each resume keeps the overview current when the user returns.
        super.onResume();

        if(MyUserManager.getInstance().arePinboardsEnabled()) {
            updatePinboardsBadge();
        }
        if(MyUserManager.getInstance().areApplicationsEnabled()) {
            updateApplicationBadge();
        }
        updateCustomLinks();
    }


    @Override
    public void onClick(View v) {

        Intent intent;

        // Every view that uses this fragment as click listener was given an Integer tag in
        // onCreateView, which is unboxed here.
        switch ((int) v.getTag()) {
            case PINBOARDS_TAG:
                // Clears notification category 5, the same category that updatePinboardsBadge
                // counts, so the badge is empty on return.
                NotificationsManager.getInstance().resetNotifications(5);
                intent = new Intent(getActivity(), PinboardsActivity.class);
                getActivity().startActivity(intent);
                break;
            case MY_SUGGESTIONS_TAG:
                PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
                intent = new Intent(getActivity(), SuggestionsActivity.class);
                getActivity().startActivity(intent);
                break;
            case USERS_TAG:
                intent = new Intent(getActivity(), UsersActivity.class);
                getActivity().startActivity(intent);
                break;
            case SETTINGS_TAG:
                intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                break;
            case APPLICATIONS_TAG:
                // Clears notification category 4, the one updateApplicationBadge counts, before
                // opening the applications list.
                NotificationsManager.getInstance().resetNotifications(4);

                // The host must be MainActivity for this cast to succeed. Its bottom navigation is
                // refreshed with 0 after the reset above.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.updateBottomNavigation(0);

                intent = new Intent(getActivity(), ApplicationsActivity.class);
                getActivity().startActivity(intent);
                break;
            case DOCUMENTS_TAG:
                intent = new Intent(getActivity(), DataActivity.class);
                getActivity().startActivity(intent);
                break;
            case TAGS_TAG:
                intent = new Intent(getActivity(), SelectTagsActivty.class);
                getActivity().startActivity(intent);
                break;
            case TO_ADMIN_TAG:
                // Admins are sent to an external web page rather than an in-app screen.
                goToAdminTool();
                break;
            case FORMS_TAG:
                intent = new Intent(getActivity(), FormRequestsActivity.class);
                getActivity().startActivity(intent);
                break;
            case SITES_TAG:
                intent = new Intent(getActivity(), SitesActivity.class);
                getActivity().startActivity(intent);
                break;
            case LOGOUT_TAG:
                // Logout goes through a confirmation dialog first. Nothing is deleted until the
                // user confirms.
                showLogoutDialog();
                break;
        }
    }


    /**
     * Fires an ACTION_VIEW intent for a fixed web address. Android resolves it to whichever
     * installed app handles such links, typically a browser. It is started from the fragment
     * rather than the activity.
     */
    private void goToAdminTool() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://portal.example/admin"));
        startActivity(intent);
    }


    /**
     * Dispatches a tapped link by its type. Any type without a case here does nothing.
     */
    private void showCustomLink(CustomLink link) {

        switch (link.getType()) {

            case DATA:
                showDataLink(link);
                break;
            case CHAT:
                showChatLink(link);
                break;
            case NEWS:
                showNewsLink(link);
                break;
            case PINBOARD:
                showPinboardLink(link);
                break;
            case NEWS_CATEGORY:
                showNewsCategoryLink(link);
                break;
            case TAG_COLLECTION:
                showTagCollectionLink(link);
                break;
        }
    }


    /**
     * The link param holds a tag id. If that tag is not in the local database, the tap does
     * nothing.
     */
    private void showDataLink(CustomLink link) {

        Tag tag = DbTagsManager.getTag(link.getParam());
        if(tag != null) {
            Intent intent = new Intent(getActivity(), DataActivity.class);
            intent.putExtra("tag", tag.getId());
            intent.putExtra("title", link.getTitle());
            getActivity().startActivity(intent);
        }
    }


    /**
     * The link param holds a group id. The chat is opened by the group's topic, not by its id.
     */
    private void showChatLink(CustomLink link) {

        Group group = DbManager.getInstance().getGroup(link.getParam());
        if(group != null) {
            Intent intent = new Intent(MyApplication.getContext(), TagGroupMessagingActivity.class);
            intent.putExtra("topic", group.getTopic());
            getActivity().startActivity(intent);
        }
    }


    /**
     * Opens no activity directly. The fetched news arrives later through onNewsReceived, which
     * hides the progress bar shown here and picks the viewer. The single-element list asks for
     * just the one news id stored in the param.
     */
    private void showNewsLink(CustomLink link) {

        mProgressBar.setVisibility(View.VISIBLE);

        List<String> newsId = new ArrayList<>();
        newsId.add(link.getParam());
        NewsManager.getSpecificNews(null, newsId);
    }


    /**
     * The link param holds a pinboard id. The notes screen receives the pinboard's own id and
     * title, not the link's title.
     */
    private void showPinboardLink(CustomLink link) {

        Pinboard pinboard = DbManager.getInstance().getPinboard(link.getParam());
        if(pinboard != null) {
            Intent intent = new Intent(MyApplication.getContext(), NotesActivity.class);
            intent.putExtra("id", pinboard.getId());
            intent.putExtra("title", pinboard.getTitle());
            getActivity().startActivity(intent);
        }
    }


    /**
     * Same lookup as showDataLink, but it opens the news category screen for the tag.
     */
    private void showNewsCategoryLink(CustomLink link) {

        Tag tag = DbTagsManager.getTag(link.getParam());
        if(tag != null) {
            Intent intent = new Intent(getActivity(), NewsCategoryActivity.class);
            intent.putExtra("tag", tag.getId());
            intent.putExtra("title", link.getTitle());
            getActivity().startActivity(intent);
        }
    }


    /**
     * Unlike the other tag-based links, this one also passes the link's own id alongside the tag
     * id and title.
     */
    private void showTagCollectionLink(CustomLink link) {

        Tag tag = DbTagsManager.getTag(link.getParam());
        if(tag != null) {
            Intent intent = new Intent(getActivity(), SitesActivity.class);
            intent.putExtra("id", link.getId());
            intent.putExtra("tag", tag.getId());
            intent.putExtra("title", link.getTitle());
            getActivity().startActivity(intent);
        }
    }


    /**
     * Reloads the avatar, for example after the profile changed. It uses the same
     * id-plus-timestamp key as onCreateView, so a changed timestamp bypasses the cache. It does
     * nothing if the user is missing or the avatar view was never bound.
     */
    public void updateUserView() {

        User user = DbManager.getInstance().getUser(MyUserManager.getInstance().getUserId());
        if(user != null && mUserIv != null) {
            GlideApp.with(MyApplication.getContext())
                    .load(MediaUtils.getUserProfileGlideUrl(user.getId()))
                    .signature(new ObjectKey(user.getId()+user.getImageTimestamp()))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .error(R.drawable.person_image_placeholder)
                    .placeholder(R.drawable.person_image_placeholder)
                    .into(mUserIv);
        }
    }


    /**
     * Asks for a four-character pin, stores it as the anonymity pin, saves the remember-pin choice
     * and then opens the suggestions screen. The OK button stays disabled until the trimmed input
     * is exactly four characters long.
     */
    private void showEnterPinDialog() {

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.enter_pin)
                .customView(R.layout.dialog_enter_pin, true)
                .positiveText(R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Store the pin and the remember choice
                        EditText pinEt = dialog.getCustomView().findViewById(R.id.pin);
                        // The pin is stored exactly as typed, read from the dialog's own custom
                        // view.
                        String pin = pinEt.getText().toString();
                        MyUserManager.getInstance().setAnonymityPin(pin);

                        CheckBox cb = dialog.getCustomView().findViewById(R.id.remember_pin);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // The checkbox state is saved in the default shared preferences under
                        // prefs_remember_pin. The code below reads it back to preset the checkbox
                        // the next time the dialog opens.
                        editor.putBoolean(MyApplication.getContext().getString(R.string.prefs_remember_pin), cb.isChecked());
                        editor.apply();

                        Intent intent = new Intent(getActivity(), SuggestionsActivity.class);
                        getActivity().startActivity(intent);
                    }
                })
                .build();

        // The OK button starts disabled, and only the text watcher below can enable it.
        final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        positiveAction.setEnabled(false); // disabled by default

        EditText pinEt = dialog.getCustomView().findViewById(R.id.pin);
        pinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The check runs on the trimmed text. For example, " 1234 " trims to "1234" (length 4)
            // and enables OK, while "12345" (length 5) or "123" (length 3) keeps it disabled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Enable OK button once four characters are entered
                positiveAction.setEnabled(s.toString().trim().length() == 4);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Show keyboard now
        pinEt.requestFocus();
        // Forces the soft keyboard open so the user can type the pin immediately after the dialog
        // appears.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        CheckBox cb = dialog.getCustomView().findViewById(R.id.remember_pin);
        cb.setChecked(preferences.getBoolean(MyApplication.getContext().getString(R.string.prefs_remember_pin), false));

        // A zero widget color is treated as unset, and the app accent color is used instead. The
        // same tint is then applied to both the checkbox and the pin field.
        int color = ThemeSingleton.get().widgetColor;
        if(color == 0) {
            color = ContextCompat.getColor(MyApplication.getContext(), R.color.accent);
        }
        MDTintHelper.setTint(cb, color);

        MDTintHelper.setTint(pinEt, color);

        dialog.show();
    }


    /**
     * The confirmation dialog can be dismissed by cancel, back or outside touch without any
     * effect. Only the positive button logs the user out.
     */
    private void showLogoutDialog() {

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.really_logout)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                        // Local user data is deleted first, then the MQTT service is stopped, then
                        // the login screen starts. The clear-task flags together with finish
                        // remove the logged-in screens, so Back cannot return to them.
                        MyUserManager.getInstance().deleteMyUser();
                        MqttServiceDelegate.stopService(getContext());

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }).build();
        dialog.show();
    }


    /**
     * Reads the count of notification category 5. Zero or a negative count hides both badge views;
     * 1 to 99 shows the number, for example 7 shows "7"; above 99, for example 150, shows the
     * ninety_nine_plus string. It does nothing until the badge views are bound.
     */
    public void updatePinboardsBadge() {

        if(mPinboardsBadgeTv != null && mPinboardsBadgeIv != null) {
            int notCount = NotificationsManager.getInstance().getNotificationsInt(5);

            if(notCount <= 0) {
                mPinboardsBadgeTv.setVisibility(View.GONE);
                mPinboardsBadgeIv.setVisibility(View.GONE);
            }
            else {
                mPinboardsBadgeTv.setVisibility(View.VISIBLE);
                mPinboardsBadgeIv.setVisibility(View.VISIBLE);
                if(notCount > 99) {
                    mPinboardsBadgeTv.setText(MyApplication.getContext().getString(R.string.ninety_nine_plus));
                }
                else {
                    mPinboardsBadgeTv.setText(String.valueOf(notCount));
                }
            }
        }
    }


    /**
     * Same rules as updatePinboardsBadge, applied to notification category 4 and the application
     * badge views: hidden at zero or below, the number up to 99, the ninety_nine_plus string above
     * that.
     */
    public void updateApplicationBadge() {

        if(mApplicationBadgeTv != null && mApplicationBadgeIv != null) {
            int notCount = NotificationsManager.getInstance().getNotificationsInt(4);

            if(notCount <= 0) {
                mApplicationBadgeTv.setVisibility(View.GONE);
                mApplicationBadgeIv.setVisibility(View.GONE);
            }
            else {
                mApplicationBadgeTv.setVisibility(View.VISIBLE);
                mApplicationBadgeIv.setVisibility(View.VISIBLE);
                if(notCount > 99) {
                    mApplicationBadgeTv.setText(MyApplication.getContext().getString(R.string.ninety_nine_plus));
                }
                else {
                    mApplicationBadgeTv.setText(String.valueOf(notCount));
                }
            }
        }
    }


    /**
     * Rebuilds the custom link rows from the database. When the feature is off or no links exist,
     * the container is only hidden, not emptied. When links exist, old rows are removed first, so
     * each resume does not add duplicates.
     */
    public void updateCustomLinks() {

        if(MyUserManager.getInstance().areCustomLinksEnabled()) {
            mLinkClickedListener = new CustomLinkClickedListener();
            mCustomLinks = DbManager.getInstance().getCustomLinks();
            if(mCustomLinks.size() > 0) {
                mCustomLinksView.removeAllViews();
                mCustomLinksView.setVisibility(View.VISIBLE);
                // The user's tags are fetched once per rebuild. They are used both to filter news
                // links and to match the tag-based link types below.
                List<Tag> tags = DbTagsManager.getMyTags(true);
                for(CustomLink link:mCustomLinks) {
                    switch (link.getType()) {

                        // A news link's tags field is a JSON array of tag ids. A null or empty
                        // string means the link is shown to everyone.
                        case NEWS:
                            boolean hasMatchingTag = false;
                            if(link.getTags() == null || link.getTags().length() == 0) {
                                hasMatchingTag = true;
                            }
                            else {
                                Gson gson = new GsonBuilder().create();
                                Type type = new TypeToken<List<String>>(){}.getType();
                                // A tags string such as ["a","b"] becomes the list [a, b], and the
                                // link is shown if a or b appears in allTags.
                                List<String> linkTags = gson.fromJson(link.getTags(), type);
                                List<String> allTags = new ArrayList<>();
                                // This fixed id is always added to the user's own tag ids, so a
                                // news link listing it matches for every user.
                                allTags.add("nq72nmE4qXg77rcV8SzZbCgBnivrcVPcaBHV2HpNhbvvLdJ4");
                                for(Tag tag:tags) {
                                    allTags.add(tag.getId());
                                }

                                // Show the link if any of its tags is one of ours
                                for(String tag:linkTags) {
                                    if(allTags.contains(tag)) {
                                        hasMatchingTag = true;
                                        break;
                                    }
                                }
                            }
                            // Each row is built the same way in every case: inflate, set the key
                            // tag and shared listener, set the title, add it to the container,
                            // then load the icon.
                            if(hasMatchingTag) {
                                // Add a clickable link row
                                View customLinkView = getLayoutInflater().inflate(R.layout.custom_link_item, null);
                                // The row key is the link id, or, when the id is null, the type
                                // value followed by the title. CustomLinkClickedListener rebuilds
                                // the key the same way, so both must stay in sync. Two id-less
                                // links with the same type and title share a key.
                                if (link.getId() == null) {
                                    customLinkView.setTag(link.getType().getValue() + link.getTitle());
                                } else {
                                    customLinkView.setTag(link.getId());
                                }
                                customLinkView.setOnClickListener(mLinkClickedListener);
                                TextView textView = customLinkView.findViewById(R.id.tv);
                                textView.setText(link.getTitle());
                                mCustomLinksView.addView(customLinkView);

                                // The signature is the whole-day count since the epoch. For
                                // example, 19000 days plus 5 ms gives 19000 all that day, so the
                                // cached icon is reused within a day and fetched again the next
                                // day. A failed load shows ic_link_grey.
                                GlideApp.with(MyApplication.getContext())
                                        .load(MediaUtils.getLinkIconGlideUrl(link.getId()))
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .skipMemoryCache(false)
                                        .signature(new ObjectKey(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS))
                                        .dontAnimate()
                                        .error(R.drawable.ic_link_grey)
                                        .into((ImageView) customLinkView.findViewById(R.id.overview_link_icon));
                            }
                            break;

                        case PINBOARD:
                            // Pinboard links are shown only if the pinboard exists in the local
                            // database, the same check showPinboardLink repeats on tap.
                            Pinboard pinboard = DbManager.getInstance().getPinboard(link.getParam());
                            if(pinboard != null) {
                                // Add a clickable link row
                                View customLinkView = getLayoutInflater().inflate(R.layout.custom_link_item, null);
                                if (link.getId() == null) {
                                    customLinkView.setTag(link.getType().getValue() + link.getTitle());
                                } else {
                                    customLinkView.setTag(link.getId());
                                }
                                customLinkView.setOnClickListener(mLinkClickedListener);
                                TextView textView = customLinkView.findViewById(R.id.tv);
                                textView.setText(link.getTitle());
                                mCustomLinksView.addView(customLinkView);

                                GlideApp.with(MyApplication.getContext())
                                        .load(MediaUtils.getLinkIconGlideUrl(link.getId()))
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .skipMemoryCache(false)
                                        .signature(new ObjectKey(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS))
                                        .dontAnimate()
                                        .error(R.drawable.ic_link_grey)
                                        .into((ImageView) customLinkView.findViewById(R.id.overview_link_icon));
                            }
                            break;

                        case CHAT:
                            // Chat links are shown only if their group exists locally, matching
                            // the lookup showChatLink performs on tap.
                            Group group = DbManager.getInstance().getGroup(link.getParam());
                            if(group != null) {
                                // Add a clickable link row
                                View customLinkView = getLayoutInflater().inflate(R.layout.custom_link_item, null);
                                if (link.getId() == null) {
                                    customLinkView.setTag(link.getType().getValue() + link.getTitle());
                                } else {
                                    customLinkView.setTag(link.getId());
                                }
                                customLinkView.setOnClickListener(mLinkClickedListener);
                                TextView textView = customLinkView.findViewById(R.id.tv);
                                textView.setText(link.getTitle());
                                mCustomLinksView.addView(customLinkView);

                                GlideApp.with(MyApplication.getContext())
                                        .load(MediaUtils.getLinkIconGlideUrl(link.getId()))
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .skipMemoryCache(false)
                                        .signature(new ObjectKey(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS))
                                        .dontAnimate()
                                        .error(R.drawable.ic_link_grey)
                                        .into((ImageView) customLinkView.findViewById(R.id.overview_link_icon));
                            }
                            break;

                        case DATA:
                        case NEWS_CATEGORY:
                        // For these three types the param is a tag id. The link appears only if it
                        // matches one of the user's tags, compared ignoring case.
                        case TAG_COLLECTION:
                            // Only show links for tags we are subscribed to
                            for(Tag tag:tags) {
                                if(tag.getId().equalsIgnoreCase(link.getParam())) {

                                    // Add a clickable link row
                                    View customLinkView = getLayoutInflater().inflate(R.layout.custom_link_item, null);
                                    if (link.getId() == null) {
                                        customLinkView.setTag(link.getType().getValue() + link.getTitle());
                                    } else {
                                        customLinkView.setTag(link.getId());
                                    }
                                    customLinkView.setOnClickListener(mLinkClickedListener);
                                    TextView textView = customLinkView.findViewById(R.id.tv);
                                    textView.setText(link.getTitle());
                                    mCustomLinksView.addView(customLinkView);

                                    GlideApp.with(MyApplication.getContext())
                                            .load(MediaUtils.getLinkIconGlideUrl(link.getId()))
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .skipMemoryCache(false)
                                            .signature(new ObjectKey(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS))
                                            .dontAnimate()
                                            .error(R.drawable.ic_link_grey)
                                            .into((ImageView) customLinkView.findViewById(R.id.overview_link_icon));
                                    // This break leaves only the tag loop, so a link is added at
                                    // most once even if several tags match. The switch break
                                    // follows after the loop.
                                    break;
                                }
                            }

                            break;
                    }
                }
            }
            else {
                mCustomLinksView.setVisibility(View.GONE);
            }
        }
        else {
            mCustomLinksView.setVisibility(View.GONE);
        }
    }


    /**
     * Pagers report visibility through this hint rather than through onResume. Refreshing here
     * updates the badges when the user swipes to this page while the fragment is already resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser && MyUserManager.getInstance().arePinboardsEnabled()) {
            updatePinboardsBadge();
        }
        if(isVisibleToUser && MyUserManager.getInstance().areApplicationsEnabled()) {
            updateApplicationBadge();
        }
    }


    /**
     * Hides the progress bar in every case, including a null or empty list. It opens only the
     * first news item, choosing the viewer by its type; any other type opens nothing. The news is
     * passed as JSON with calling_activity 0, and its result goes to the host activity under
     * request code 4321.
     */
    public void onNewsReceived(List<News> newsList) {

        mProgressBar.setVisibility(View.GONE);

        if(newsList != null && newsList.size() > 0) {
            News news = newsList.get(0);
            Intent intent = null;
            switch (news.getType()) {
                case NEWS_TEXT:
                    intent = new Intent(MyApplication.getContext(), NewsActivity.class);
                    break;
                case NEWS_PDF:
                    intent = new Intent(MyApplication.getContext(), PdfNewsActivity.class);
                    break;
                case NEWS_LINK:
                    intent = new Intent(MyApplication.getContext(), WebNewsActivity.class);
                    break;
            }
            if(intent != null) {
                Gson gson = new GsonBuilder().create();
                intent.putExtra("json", gson.toJson(news));
                intent.putExtra("calling_activity", 0);
                getActivity().startActivityForResult(intent, 4321);
            }
        }
    }


    /**
     * Reads the key that updateCustomLinks stored on the row and scans mCustomLinks, rebuilding
     * each link's key the same way. It does not stop at the first match, so every link sharing the
     * key is opened.
     */
    private class CustomLinkClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            String tag = (String) v.getTag();
            if(mCustomLinks != null) {
                for(CustomLink link:mCustomLinks) {
                    if(tag.equals(link.getId() == null ? link.getType().getValue()+link.getTitle() : link.getId())) {
                        showCustomLink(link);
                    }
                }
            }
        }
    }
}
