/*
 * Builds chat messages. createNewTextMessage makes an outgoing text message from the current
 * user's identity, and fromJson turns a JSON string into the CommMessage subclass that matches its
 * "e" field. MessageBroadcaster.getMessage relies on fromJson to restore broadcast messages.
 */
package team.uplink.app.mqtt.helper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.communication.AdminCommMessage;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.DataMessage;
import team.uplink.app.mqtt.objects.messages.communication.ImageMessage;
import team.uplink.app.mqtt.objects.messages.communication.TextMessage;
import team.uplink.app.mqtt.objects.messages.communication.TypingChatMessage;
import team.uplink.app.mqtt.objects.messages.communication.VideoMessage;

public class CommMessageHelper {

    /**
     * A new text message from the current user, not yet stored: its id is "-1" until
     * DbChatsManager gives it the row id. The timestamp is in microseconds.
     */
    public static CommMessage createNewTextMessage(String text, String topic) {
        MyUserManager userManager = MyUserManager.getInstance();
        // The clock is read twice. At 1,700,000 ms, for example, the first value is 1,700,000,000
        // and the last argument is 1,700,000, and the two reads can differ by a millisecond.
        return new TextMessage("-1", userManager.getClientId(), userManager.getUserId(), userManager.getUsername(),
                topic, System.currentTimeMillis() * 1000, text, MessageStatus.PENDING, System.currentTimeMillis(), null);
    }

    /**
     * Reads a chat message as the class its "e" type names; other types give a plain CommMessage.
     */
    public static CommMessage fromJson(String json) {
        Gson gson = MyMessageManager.getInstance().getGson();
        // The JSON is parsed once into a tree so the type field can be read before the target
        // class is chosen, and the same tree is then deserialized without a second parse. Input
        // that is not a JSON object throws here.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        // When "e" is absent, Gson returns null for the missing element, which leaves the plain
        // class chosen below.
        MessageType type = gson.fromJson(object.get("e"), MessageType.class);

        Class<? extends CommMessage> messageClass = CommMessage.class;
        if (type != null) {
            switch (type) {
                case TEXT:
                    messageClass = TextMessage.class;
                    break;
                case IMAGE:
                    messageClass = ImageMessage.class;
                    break;
                case VIDEO:
                    messageClass = VideoMessage.class;
                    break;
                case FILE:
                    messageClass = DataMessage.class;
                    break;
                case ADMIN:
                    messageClass = AdminCommMessage.class;
                    break;
                case TYPING:
                    messageClass = TypingChatMessage.class;
                    break;
                // Types without a case here also stay CommMessage, so any fields that CommMessage
                // does not declare are ignored.
                default:
            }
        }
        return gson.fromJson(object, messageClass);
    }
}
