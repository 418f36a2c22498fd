/*
 * Robolectric tests of FormsManager's MQTT traffic against an in-process LocalBroker. Each request
 * call must publish on its own "b/m/v1/" topic with a request id "j" larger than the one before.
 * Changing calls made offline must raise a local no-connection error and publish nothing. Replies
 * on the client's "c/p/" inbox must become local broadcasts and a stored group, and calls made
 * before the service connects must still go out afterwards. setUp resets the app, logs in as u1
 * and registers one receiver that collects every error, group-update and my-forms broadcast into
 * mReceived in arrival order.
 */
package team.uplink.app.model.manager.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.MyApplication;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.enums.FormRequestState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Filled by the broadcast receiver. Tests wait with idleUntil until it reaches the expected
     * size before they read it by index.
     */
    private final List<Intent> mReceived = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        MyUserManager.getInstance().setMyUser("u1", "tok");
        IntentFilter filter = new IntentFilter();
        // Action names are the company prefix plus a suffix, so the filter builds them the same
        // way.
        for (String name : new String[]{"ERROR_INTENT", "GROUP_UPDATE_INTENT", "MY_FORMS_INTENT"}) {
            filter.addAction(MyCompanyManager.getInstance().getPrefix() + name);
        }
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mReceived.add(intent);
            }
        }, filter);
    }

    /**
     * The broker uses the client id and the "tok" token from setUp, and startService then connects
     * the app's MQTT service to it. Callers close the broker with try-with-resources.
     */
    private LocalBroker connectedBroker() throws Exception {
        LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "tok");
        LocalBroker.startService();
        return broker;
    }

    private static JsonObject json(String payload) {
        return JsonParser.parseString(payload).getAsJsonObject();
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a Wi-Fi network that is either
     * connected or disconnected.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void everyRequestGoesOutOnItsTopicWithAFreshId() throws Exception {
        try (LocalBroker broker = connectedBroker()) {
            JsonObject values = new JsonObject();
            values.addProperty("a", "b");
            // Each call is matched by index to the topic it must publish on in topics, so the two
            // arrays must stay in the same order.
            Runnable[] calls = {
                    () -> FormsManager.getMyForms(null),
                    () -> FormsManager.getMyFormRequests(null),
                    () -> FormsManager.createFormRequest(null, "form1", values),
                    () -> FormsManager.updateFormRequest(null, "req1", FormRequestState.ACCEPTED),
                    () -> FormsManager.deleteFormRequest(null, "req2"),
                    () -> FormsManager.getAllForms(null),
                    () -> FormsManager.getAllFormRequests(null, FormRequestState.DECLINED, "u2", 7)};
            String[] topics = {"form_get", "form_request_get", "form_request_create", "form_request_update",
                    "form_request_delete", "form_get_all", "form_request_get_all"};
            List<JsonObject> sent = new ArrayList<>();
            long lastId = 0;
            for (int i = 0; i < calls.length; i++) {
                calls[i].run();
                // await returns the payload of the next publish on that topic.
                JsonObject request = json(broker.await("b/m/v1/" + topics[i]));
                // Ids must rise strictly, so each request has to get a fresh id.
                assertTrue(topics[i] + " id " + request, request.get("j").getAsLong() > lastId);
                lastId = request.get("j").getAsLong();
                sent.add(request);
            }
            // Index 2 is createFormRequest, which carries the form id under "i" and the values
            // under "v". Indices 3 and 4 carry the request id under "r".
            assertEquals("form1", sent.get(2).get("i").getAsString());
            assertEquals("b", sent.get(2).getAsJsonObject("v").get("a").getAsString());
            assertEquals("req1", sent.get(3).get("r").getAsString());
            assertEquals("req2", sent.get(4).get("r").getAsString());
        }
    }

    @Test
    public void changingRequestsOfflineReportNoConnectionAndSendNothing() throws Exception {
        try (LocalBroker broker = connectedBroker()) {
            // The network goes offline only after the broker has connected, so the three calls
            // below are the ones that see no network.
            setOnline(false);
            FormsManager.createFormRequest(null, "offline", new JsonObject());
            FormsManager.updateFormRequest(null, "offline", FormRequestState.ACCEPTED);
            FormsManager.deleteFormRequest(null, "offline");
            // Each call yields one broadcast with code 2. Their types 24, 25 and 26 follow the
            // create, update and delete order.
            LocalBroker.idleUntil(() -> mReceived.size() == 3);
            for (int i = 0; i < 3; i++) {
                assertEquals(2, mReceived.get(i).getIntExtra("code", -1));
                assertEquals(24 + i, mReceived.get(i).getIntExtra("type", -1));
            }

            // Back online the same calls go out: the first publish on each topic is the new one
            setOnline(true);
            FormsManager.createFormRequest(null, "online", new JsonObject());
            assertEquals("online", json(broker.await("b/m/v1/form_request_create")).get("i").getAsString());
            FormsManager.updateFormRequest(null, "online", FormRequestState.ACCEPTED);
            assertEquals("online", json(broker.await("b/m/v1/form_request_update")).get("r").getAsString());
            FormsManager.deleteFormRequest(null, "online");
            assertEquals("online", json(broker.await("b/m/v1/form_request_delete")).get("r").getAsString());
        }
    }

    @Test
    public void repliesThroughTheBroker() throws Exception {
        try (LocalBroker broker = connectedBroker()) {
            // Replies for this client arrive on "c/p/" plus its client id, wrapped in "m" with the
            // type under "e", the status under "k" and the request id under "j".
            String inbox = "c/p/" + MyUserManager.getInstance().getClientId();
            // Forms are disabled in this build (CompanySettings.FORMS_ENABLED): dropped, even a failure
            broker.publish(inbox, "{\"m\":{\"e\":\"22\",\"k\":\"0\",\"j\":1,\"f\":[]}}");
            broker.publish(inbox, "{\"m\":{\"e\":\"24\",\"k\":\"1\",\"j\":2}}");
            // A failing code other than UNKNOWN_ERROR, which any exception would also give
            broker.publish(inbox, "{\"m\":{\"e\":\"14\",\"k\":\"2\",\"j\":3}}");
            // A successful reply carrying a group: it should store grp/1 and broadcast the group's
            // JSON.
            broker.publish(inbox, "{\"m\":{\"e\":\"14\",\"k\":\"0\",\"j\":4,\"g\":{\"t\":\"grp/1\",\"n\":\"Team\","
                    + "\"y\":\"1\",\"o\":\"u1\",\"m\":[],\"f\":\"[]\"}}}");
            // Only two broadcasts are expected, the error for the failed type-14 reply and the
            // group update; the two dropped form replies add nothing.
            LocalBroker.idleUntil(() -> mReceived.size() == 2);

            String prefix = MyCompanyManager.getInstance().getPrefix();
            assertEquals(prefix + "ERROR_INTENT", mReceived.get(0).getAction());
            assertEquals(2, mReceived.get(0).getIntExtra("code", -1));
            // The type 14 and code 2 come from the failed reply's "e" and "k".
            assertEquals(14, mReceived.get(0).getIntExtra("type", -1));
            assertEquals(prefix + "GROUP_UPDATE_INTENT", mReceived.get(1).getAction());
            assertEquals("Team", json(mReceived.get(1).getStringExtra("json")).get("n").getAsString());
            assertEquals("Team", DbManager.getInstance().getGroup("grp/1").getTitle());
        }
    }

    @Test
    public void requestsWaitUntilTheServiceConnects() throws Exception {
        // More than Paho keeps in flight at once (10)
        for (int i = 0; i < 12; i++) {
            // Twelve requests are made while no broker or service exists yet.
            FormsManager.getMyForms(null);
        }
        try (LocalBroker broker = connectedBroker()) {
            for (int i = 0; i < 12; i++) {
                // After connecting, all twelve must arrive, each with a positive id.
                assertTrue(json(broker.await("b/m/v1/form_get")).get("j").getAsLong() > 0);
            }
        }
    }
}
