package team.uplink.app.mqtt.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A user as a response carries it: id and display name.
 */
public class UserIf {

    /**
     * Gson maps by the keys "i" and "n", so the fields can be renamed but the keys cannot.
     */
    @SerializedName("i")
    private String mId;
    @SerializedName("n")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
