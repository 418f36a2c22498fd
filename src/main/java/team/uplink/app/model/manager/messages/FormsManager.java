/*
 * Sends form and form-request operations over MQTT and turns the replies into broadcasts. Each
 * outgoing method draws a fresh message id from DbManager and wraps it with its arguments in a
 * request object. MessagePayloadCreator serializes that object, and MyMessageManager.send delivers
 * it on a fixed topic. The three methods that create, update or delete first check connectivity
 * and broadcast NO_CONNECTION instead of sending. Each handle method reads the "m" member of an
 * incoming JSON string and deserializes it, using MyMessageManager's Gson, into the matching
 * response class; it broadcasts the result only when the status code passes. All members are
 * static and hold no state, and the handlers do nothing while forms are disabled for the user.
 */
package team.uplink.app.model.manager.messages;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import team.uplink.app.model.helper.ConnectionDetector;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.enums.FormRequestState;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.form.AllFormRequests;
import team.uplink.app.mqtt.objects.messages.form.AllFormRequestsResponse;
import team.uplink.app.mqtt.objects.messages.form.AllForms;
import team.uplink.app.mqtt.objects.messages.form.AllFormsResponse;
import team.uplink.app.mqtt.objects.messages.form.CreateFormRequest;
import team.uplink.app.mqtt.objects.messages.form.CreateFormRequestResponse;
import team.uplink.app.mqtt.objects.messages.form.DeleteFormRequest;
import team.uplink.app.mqtt.objects.messages.form.DeleteFormRequestResponse;
import team.uplink.app.mqtt.objects.messages.form.GetMyFormRequestsResponse;
import team.uplink.app.mqtt.objects.messages.form.GetMyFormsResponse;
import team.uplink.app.mqtt.objects.messages.form.MyFormRequests;
import team.uplink.app.mqtt.objects.messages.form.MyForms;
import team.uplink.app.mqtt.objects.messages.form.UpdateFormRequest;
import team.uplink.app.mqtt.objects.messages.form.UpdateFormRequestResponse;

@SuppressWarnings("ConstantConditions")
public class FormsManager {

    /**
     * Unlike the create, update and delete senders, this has no connectivity check, so the request
     * is handed to MyMessageManager.send even when offline.
     */
    public static void getMyForms(IMqttClient mqttClient) {
        // The id is drawn before the payload is built because the request object carries it; every
        // call draws its own id.
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_get", MessagePayloadCreator.getBytes(new MyForms(mqttMessageId)), false, 2);
    }

    public static void getMyFormRequests(IMqttClient mqttClient) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_request_get", MessagePayloadCreator.getBytes(new MyFormRequests(mqttMessageId)), false, 2);
    }

    /**
     * formContent goes into CreateFormRequest as given; this method does not inspect or check it.
     */
    public static void createFormRequest(IMqttClient mqttClient, String formId, JsonObject formContent) {
        // When offline, the error is tagged with CREATE_FORM_REQUEST so listeners can tell which
        // operation failed. The early return means no message id is drawn and nothing is sent.
        if (!ConnectionDetector.isConnected()) {
            MessageBroadcaster.broadcastError(StatusCode.NO_CONNECTION, MessageType.CREATE_FORM_REQUEST);
            return;
        }
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_request_create", MessagePayloadCreator.getBytes(new CreateFormRequest(formId, formContent, mqttMessageId)), false, 2);
    }

    /**
     * This sender passes 1 as the last argument to MyMessageManager.send, where every other sender
     * in this class passes 2.
     */
    public static void updateFormRequest(IMqttClient mqttClient, String formRequestId, FormRequestState state) {
        if (!ConnectionDetector.isConnected()) {
            MessageBroadcaster.broadcastError(StatusCode.NO_CONNECTION, MessageType.UPDATE_FORM_REQUEST);
            return;
        }
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_request_update", MessagePayloadCreator.getBytes(new UpdateFormRequest(formRequestId, state, mqttMessageId)), false, 1);
    }

    /**
     * Package-private, unlike the other senders, so only code in this package can delete a form
     * request through it.
     */
    @SuppressWarnings("SameParameterValue")
    static void deleteFormRequest(IMqttClient mqttClient, String formRequestId) {
        if (!ConnectionDetector.isConnected()) {
            MessageBroadcaster.broadcastError(StatusCode.NO_CONNECTION, MessageType.DELETE_FORM_REQUEST);
            return;
        }
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_request_delete", MessagePayloadCreator.getBytes(new DeleteFormRequest(formRequestId, mqttMessageId)), false, 2);
    }

    public static void getAllForms(IMqttClient mqttClient) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_get_all", MessagePayloadCreator.getBytes(new AllForms(mqttMessageId)), false, 2);
    }

    /**
     * state, affectedUserID and lastLoadedRequestId are forwarded unchanged into AllFormRequests
     * along with the new message id; none of them is checked here.
     */
    public static void getAllFormRequests(IMqttClient mqttClient, FormRequestState state, String affectedUserID, long lastLoadedRequestId) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, "b/m/v1/form_request_get_all", MessagePayloadCreator.getBytes(new AllFormRequests(state, affectedUserID, lastLoadedRequestId, mqttMessageId)), false, 2);
    }

    /**
     * Returns without doing anything when forms are disabled for the user, so a reply that arrives
     * after forms are turned off is dropped.
     */
    static void handleMyForms(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            // Parsing happens outside the try block, so a malformed string, or JSON whose top
            // level is not an object, throws to the caller instead of reaching handleError. If "m"
            // is absent, get returns null, Gson's fromJson returns null for a null element, and
            // nothing is broadcast.
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                GetMyFormsResponse getMyFormsResponse = gson.fromJson(elementPayload, GetMyFormsResponse.class);
                // The null check covers both an absent payload and a JSON null. isStatusCodeOk
                // receives the response type as well as the code.
                if (getMyFormsResponse != null && MyMessageManager.isStatusCodeOk(getMyFormsResponse.getStatusCode(), getMyFormsResponse.getType())) {
                    // The forms are serialized back into a JSON string with the same Gson, so the
                    // broadcast carries text rather than objects.
                    MessageBroadcaster.broadcastMyForms(gson.toJson(getMyFormsResponse.getForms()));
                }
            } catch (Exception e) {
                // Errors from deserializing or broadcasting are reported under MY_FORMS; no
                // failure is broadcast to listeners here.
                MyMessageManager.handleError(MessageType.MY_FORMS, e);
            }
        }
    }

    static void handleMyFormRequests(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                GetMyFormRequestsResponse getMyFormRequestsResponse = gson.fromJson(elementPayload, GetMyFormRequestsResponse.class);
                if (getMyFormRequestsResponse != null && MyMessageManager.isStatusCodeOk(getMyFormRequestsResponse.getStatusCode(), getMyFormRequestsResponse.getType())) {
                    // Only the requests list is broadcast, as a JSON string; the status code and
                    // type are not passed on.
                    MessageBroadcaster.broadcastMyFormRequests(gson.toJson(getMyFormRequestsResponse.getRequests()));
                }
            } catch (Exception e) {
                // Deserialization and broadcast errors are reported under MY_FORM_REQUESTS.
                MyMessageManager.handleError(MessageType.MY_FORM_REQUESTS, e);
            }
        }
    }

    static void handleFormRequestCreated(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                CreateFormRequestResponse createFormRequestResponse = gson.fromJson(elementPayload, CreateFormRequestResponse.class);
                if (createFormRequestResponse != null && MyMessageManager.isStatusCodeOk(createFormRequestResponse.getStatusCode(), createFormRequestResponse.getType())) {
                    // Only the id of the new request is broadcast, not its content.
                    MessageBroadcaster.broadcastFormRequestCreated(createFormRequestResponse.getRequestId());
                }
            } catch (Exception e) {
                MyMessageManager.handleError(MessageType.CREATE_FORM_REQUEST, e);
            }
        }
    }

    static void handleFormRequestUpdated(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                UpdateFormRequestResponse updateFormRequestResponse = gson.fromJson(elementPayload, UpdateFormRequestResponse.class);
                if (updateFormRequestResponse != null && MyMessageManager.isStatusCodeOk(updateFormRequestResponse.getStatusCode(), updateFormRequestResponse.getType())) {
                    // Both the request id and the state the server reports are broadcast, so
                    // listeners learn the new state from the reply rather than from what was sent.
                    MessageBroadcaster.broadcastFormRequestUpdated(updateFormRequestResponse.getRequestId(), updateFormRequestResponse.getNewState());
                }
            } catch (Exception e) {
                MyMessageManager.handleError(MessageType.UPDATE_FORM_REQUEST, e);
            }
        }
    }

    static void handleFormRequestDeleted(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                DeleteFormRequestResponse deleteFormRequestResponse = gson.fromJson(elementPayload, DeleteFormRequestResponse.class);
                if (deleteFormRequestResponse != null && MyMessageManager.isStatusCodeOk(deleteFormRequestResponse.getStatusCode(), deleteFormRequestResponse.getType())) {
                    // Only the deleted request's id is broadcast.
                    MessageBroadcaster.broadcastFormRequestDeleted(deleteFormRequestResponse.getRequestId());
                }
            } catch (Exception e) {
                MyMessageManager.handleError(MessageType.DELETE_FORM_REQUEST, e);
            }
        }
    }

    static void handleAllForms(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                AllFormsResponse allFormsResponse = gson.fromJson(elementPayload, AllFormsResponse.class);
                if (allFormsResponse != null && MyMessageManager.isStatusCodeOk(allFormsResponse.getStatusCode(), allFormsResponse.getType())) {
                    MessageBroadcaster.broadcastAllForms(gson.toJson(allFormsResponse.getForms()));
                }
            } catch (Exception e) {
                // Unlike the other handlers, this one also broadcasts UNKNOWN_ERROR for ALL_FORMS
                // before handleError runs. Listeners waiting for the full form list therefore
                // receive a failure signal instead of nothing.
                MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, MessageType.ALL_FORMS);
                MyMessageManager.handleError(MessageType.ALL_FORMS, e);
            }
        }
    }

    static void handleAllFormRequests(String jsonString) {
        if (MyUserManager.getInstance().areFormsEnabled()) {
            Gson gson = MyMessageManager.getInstance().getGson();
            JsonElement elementPayload = new JsonParser().parse(jsonString).getAsJsonObject().get("m");
            try {
                AllFormRequestsResponse allFormRequestsResponse = gson.fromJson(elementPayload, AllFormRequestsResponse.class);
                if (allFormRequestsResponse != null && MyMessageManager.isStatusCodeOk(allFormRequestsResponse.getStatusCode(), allFormRequestsResponse.getType())) {
                    // The requests list is re-serialized to a JSON string before broadcasting, as
                    // in handleMyFormRequests.
                    MessageBroadcaster.broadcastAllFormRequests(gson.toJson(allFormRequestsResponse.getRequests()));
                }
            } catch (Exception e) {
                // Failures here are only passed to handleError; unlike handleAllForms, no
                // UNKNOWN_ERROR is broadcast.
                MyMessageManager.handleError(MessageType.ALL_FORM_REQUESTS, e);
            }
        }
    }
}
