/*
 * Maps a form request's state to a stored integer code and back, and turns the state into a
 * localized label read through the application context.
 */
package team.uplink.app.model.objects.enums;

import team.uplink.app.MyApplication;
import team.uplink.app.R;

public enum FormRequestState {
    IN_PROGRESS(0),
    ACCEPTED(1),
    DECLINED(2);

    private int mValue;
    FormRequestState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Any code other than 0, 1 or 2 falls back to IN_PROGRESS instead of failing; for example,
     * fromInteger(7) gives IN_PROGRESS.
     */
    public static FormRequestState fromInteger(int value) {
        switch (value) {
            case 0:
                return IN_PROGRESS;
            case 1:
                return ACCEPTED;
            case 2:
                return DECLINED;
        }
        return IN_PROGRESS;
    }

    /**
     * The switch is on the numeric code, so each label follows the constant's number. Labels are
     * looked up through MyApplication's context on every call and are not cached.
     */
    public String getStringRepresentation() {
        switch (mValue) {
            case 0:
                return MyApplication.getContext().getString(R.string.in_progress);
            case 1:
                return MyApplication.getContext().getString(R.string.accepted);
            case 2:
                return MyApplication.getContext().getString(R.string.declined);
        }
        return MyApplication.getContext().getString(R.string.in_progress);
    }
}
