/*
 * Robolectric tests of the custom link rows in MainActivity. Links stored in the database carry a
 * type, a title, a type-dependent parameter and an optional JSON array of tag ids. The tests check
 * which rows are built, which screen and extras a tap opens, and, for news links, the MQTT request
 * and reply that run through a LocalBroker. setUp resets the app and sets user anna with token
 * tok; the news test connects its broker with that same token.
 */
package team.uplink.app.ui.controller.fragments.misc;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.objects.CustomLink;
import team.uplink.app.model.objects.CustomLink.LinkType;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.Pinboard;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.mqtt.objects.enums.GroupType;
import team.uplink.app.mqtt.service.MqttService;
import team.uplink.app.ui.controller.activities.MainActivity;
import team.uplink.app.ui.controller.activities.news.NewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomLinksTest {

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        MyUserManager.getInstance().setMyUser("anna", "tok");
    }

    /**
     * The parameter means something different per type: a news id, a group topic, a pinboard id or
     * a tag id. tags is a JSON array string or null.
     */
    private static void link(String id, LinkType type, String title, String param, String tags) {
        DbManager.getInstance().insertCustomLink(new CustomLink(id, type, title, param, tags));
    }

    private static void storeLinks() {
        // The links tied only to the tag inserted with false are the ones left out: n3 and d2.
        DbTagsManager.insertTag(new Tag("t-mine", "Mine"), true);
        DbTagsManager.insertTag(new Tag("t-other", "Other"), false);
        // Only g/1 and pb1 exist, so c2 and p2, which point at g/2 and pb2, are left out.
        DbManager.getInstance().insertGroup(new Group("g/1", "Team", GroupType.TAG, "bob", new ArrayList<>(), "[]"));
        DbManager.getInstance().insertPinboard(new Pinboard("pb1", "Board"));

        link("n1", LinkType.NEWS, "News for all", "news1", null);
        link("n2", LinkType.NEWS, "News mine", "news2", "[\"t-other\",\"t-mine\"]");
        link("n3", LinkType.NEWS, "News other", "news3", "[\"t-other\"]");
        link("n4", LinkType.NEWS, "News everyone", "news4", "[\"nq72nmE4qXg77rcV8SzZbCgBnivrcVPcaBHV2HpNhbvvLdJ4\"]");
        link("c1", LinkType.CHAT, "Chat", "g/1", null);
        link("c2", LinkType.CHAT, "Chat gone", "g/2", null);
        link("p1", LinkType.PINBOARD, "Pinboard", "pb1", null);
        link("p2", LinkType.PINBOARD, "Pinboard gone", "pb2", null);
        link("d1", LinkType.DATA, "Data", "t-mine", null);
        link("d2", LinkType.DATA, "Data other", "t-other", null);
        link(null, LinkType.DATA, "Data no id", "t-mine", null);
        link("k1", LinkType.NEWS_CATEGORY, "Category", "t-mine", null);
        link("s1", LinkType.TAG_COLLECTION, "Collection", "t-mine", null);
    }

    private static List<String> titles(MainActivity main) {
        ViewGroup links = main.findViewById(R.id.custom_links_layout);
        List<String> titles = new ArrayList<>();
        // Reads each row's R.id.tv text in child order.
        for (int i = 0; i < links.getChildCount(); i++) {
            titles.add(((TextView) links.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return titles;
    }

    private static View row(MainActivity main, String title) {
        // A title that is absent gives index -1, and getChildAt then returns null, so the click
        // fails.
        return ((ViewGroup) main.findViewById(R.id.custom_links_layout)).getChildAt(titles(main).indexOf(title));
    }

    @Test
    public void onlyAllowedLinksAppear() {
        storeLinks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The insertion order, minus n3, c2, p2 and d2.
        List<String> expected = Arrays.asList("News for all", "News mine", "News everyone", "Chat", "Pinboard",
                "Data", "Data no id", "Category", "Collection");
        assertEquals(expected, titles(controller.get()));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.custom_links_layout).getVisibility());

        // Rebuilt on every resume, without duplicates
        controller.pause().resume();
        assertEquals(expected, titles(controller.get()));
    }

    @Test
    public void tapOpensTheLinkedScreen() {
        storeLinks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each entry holds a title, the simple class name of the screen, then key and value pairs
        // of string extras. For example, Pinboard expects id pb1 and title Board, the pinboard's
        // own name rather than the link title. Collection gets the link's own id, s1.
        String[][] taps = {
                {"Data", "DataActivity", "tag", "t-mine", "title", "Data"},
                {"Data no id", "DataActivity", "title", "Data no id"},
                {"Chat", "TagGroupMessagingActivity", "topic", "g/1"},
                {"Pinboard", "NotesActivity", "id", "pb1", "title", "Board"},
                {"Category", "NewsCategoryActivity", "tag", "t-mine", "title", "Category"},
                {"Collection", "SitesActivity", "id", "s1", "tag", "t-mine", "title", "Collection"},
        };
        for (String[] tap : taps) {
            row(main, tap[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            String screen = intent.getComponent().getClassName();
            // Only the part after the last '.' is compared, so the package is not checked.
            assertEquals(tap[1], screen.substring(screen.lastIndexOf('.') + 1));
            for (int i = 2; i < tap.length; i += 2) {
                assertEquals(tap[i + 1], intent.getStringExtra(tap[i]));
            }
            // Exactly one activity may start per tap.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void newsLinkAsksTheServerAndOpensTheNews() throws Exception {
        // No news is stored locally, so tapping the link must ask the server.
        link("n1", LinkType.NEWS, "Big news", "news-7", null);
        String clientId = MyUserManager.getInstance().getClientId();
        // try-with-resources closes the broker only after the service is destroyed below.
        try (LocalBroker broker = new LocalBroker(clientId, "tok")) {
            ServiceController<MqttService> service = LocalBroker.startService();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View progress = main.findViewById(R.id.progress_bar);
            row(main, "Big news").performClick();
            assertEquals(View.VISIBLE, progress.getVisibility());
            // While the reply is pending, only the progress bar shows.
            assertNull(shadowOf(main).getNextStartedActivity());

            JsonObject request = JsonParser.parseString(broker.await("b/m/v1/news_specific")).getAsJsonObject();
            assertEquals("news-7", request.getAsJsonArray("n").get(0).getAsString());
            // The reply copies the request's "j" field unchanged and carries status "k" "0" and
            // the news list in "n".
            broker.publish("c/p/" + clientId, "{\"m\":{\"e\":\"21\",\"k\":\"0\",\"j\":" + request.get("j")
                    + ",\"n\":[{\"i\":\"news-7\",\"y\":\"9\",\"n\":\"Big news\"}]}}");
            // peek leaves the intent in place for the get on the next line.
            LocalBroker.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
            JsonObject news = JsonParser.parseString(intent.getStringExtra("json")).getAsJsonObject();
            assertEquals("news-7", news.get("i").getAsString());
            assertEquals(View.GONE, progress.getVisibility());

            // A failing status code ends the progress too, with a message
            row(main, "Big news").performClick();
            request = JsonParser.parseString(broker.await("b/m/v1/news_specific")).getAsJsonObject();
            // The same reply shape, but with "k" "1" and no news list.
            broker.publish("c/p/" + clientId, "{\"m\":{\"e\":\"21\",\"k\":\"1\",\"j\":" + request.get("j") + "}}");
            LocalBroker.idleUntil(() -> progress.getVisibility() == View.GONE);
            assertEquals(main.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());

            service.destroy();
            // Waiting for the client to clear means no connection outlives the broker.
            LocalBroker.idleUntil(() -> MqttService.getClient() == null);
        }
    }
}
