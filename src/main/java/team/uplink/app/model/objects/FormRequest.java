/*
 * Holds one submission of a form as a Gson-mapped object. The single-letter JSON keys carry the
 * request id, form id, requester, last editor, change time, answer values and state, while
 * "isMine" and "form" carry an ownership flag and the attached form. Ordering, equality and
 * hashing all go by the request id alone.
 */
package team.uplink.app.model.objects;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.enums.FormRequestState;

public class FormRequest implements Comparable<FormRequest> {

    @SerializedName("r")
    private String mId;
    @SerializedName("i")
    private String mFormId;
    @SerializedName("q")
    private String mRequester;
    @SerializedName("c")
    private String mLastChangedBy;
    @SerializedName("t")
    private long mLastChangeTimestamp;
    /**
     * Answers are kept as a raw JsonObject, so their shape is decided by whoever reads and writes
     * them rather than by this class.
     */
    @SerializedName("v")
    private JsonObject mValues;
    @SerializedName("s")
    private FormRequestState mState;
    @SerializedName("isMine")
    private boolean mIsMyRequest;
    @SerializedName("form")
    private Form mForm;

    /**
     * This constructor does not set the ownership flag or the attached form, so they start as
     * false and null.
     */
    public FormRequest(final String id, final String formId,
            final String requester, final String lastChangedBy,
            final long lastChangeTimestamp, final JsonObject values,
            final FormRequestState state) {

        mId = id;
        mFormId = formId;
        mRequester = requester;
        mLastChangedBy = lastChangedBy;
        mLastChangeTimestamp = lastChangeTimestamp;
        mValues = values;
        mState = state;
    }

    /**
     * Builds a new, unsaved request: null ids, a timestamp of -1 in place of a real change time,
     * and state IN_PROGRESS. The values object starts empty rather than null, so answers can be
     * added straight away. Gson uses a no-argument constructor when there is one, so these
     * defaults stay for any key missing from the JSON.
     */
    public FormRequest() {

        mId = null;
        mFormId = null;
        mLastChangeTimestamp = -1;
        mValues = new JsonObject();
        mState = FormRequestState.IN_PROGRESS;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getFormId() {
        return mFormId;
    }

    public void setFormId(String formId) {
        this.mFormId = formId;
    }

    public String getRequester() {
        return mRequester;
    }

    public void setRequester(String requester) {
        this.mRequester = requester;
    }

    public String getLastChangedBy() {
        return mLastChangedBy;
    }

    public void setLastChangedBy(String lastChangedBy) {
        this.mLastChangedBy = lastChangedBy;
    }

    public long getLastChangeTimestamp() {
        return mLastChangeTimestamp;
    }

    public void setLastChangeTimestamp(long lastChangeTimestamp) {
        this.mLastChangeTimestamp = lastChangeTimestamp;
    }

    public JsonObject getValues() {
        return mValues;
    }

    public void setValues(JsonObject values) {
        this.mValues = values;
    }

    public FormRequestState getState() {
        return mState;
    }

    public void setState(FormRequestState state) {
        this.mState = state;
    }

    public boolean isMyRequest() {
        return mIsMyRequest;
    }

    public void setIsMyRequest(boolean isMyRequest) {
        mIsMyRequest = isMyRequest;
    }

    public Form getForm() {
        return mForm;
    }

    public void setForm(final Form form) {
        mForm = form;
    }

    @Override
    public int compareTo(FormRequest another) {
        // The comparison is reversed, so sorting gives descending id order. For example, with this
        // id "a" and the other id "b", the result is "b".compareTo("a") > 0, so "b" sorts first.
        return another.getId().compareTo(mId);
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the id, which matches hashCode below.
        return (mId.equals(((FormRequest) o).getId()));
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
