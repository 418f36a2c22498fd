package team.uplink.app.mqtt.helper;

import java.nio.charset.StandardCharsets;

import team.uplink.app.model.manager.messages.MyMessageManager;

public class MessagePayloadCreator {

    /**
     * The message object as Gson JSON, UTF-8 encoded.
     */
    public static byte[] getBytes(Object msg) {
        // This uses the same shared Gson instance as the broadcasts, so both produce the same JSON
        // form.
        return MyMessageManager.getInstance().getGson().toJson(msg).getBytes(StandardCharsets.UTF_8);
    }
}
