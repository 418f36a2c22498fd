package team.uplink.app.model.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A form that users can fill in; requests refer to it by its id.
 */
public class Form {

    /**
     * There are no getters; Gson reaches the fields by reflection.
     */
    @SerializedName("i")
    private String mId;
    @SerializedName("n")
    private String mName;

    public Form(final String id, final String name) {
        mId = id;
        mName = name;
    }
}
