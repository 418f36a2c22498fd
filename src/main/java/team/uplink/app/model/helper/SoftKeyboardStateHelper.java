/*
 * Turns every global layout of one root view into keyboard opened and closed events by comparing
 * the root height with the visible window frame. Only a change of state fires the listeners, so
 * repeated layouts while the keyboard stays open or closed stay silent.
 */
package team.uplink.app.model.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens or closes. The keyboard counts as open when the
 * visible part of the window is more than 100 dp shorter than the root view.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final View mRootView;
    /**
     * Starts false, so a keyboard that is already open when the helper is made is reported at the
     * first layout.
     */
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View rootView) {
        mRootView = rootView;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        // For example, a root of 1920 px with a visible frame of 1100 px gives a difference of 820
        // px.
        int heightDiff = mRootView.getRootView().getHeight() - visible.height();
        // 100 dp in pixels: at density 3.0 this is 300 px, so the 820 px above counts as open.
        int threshold = (int) (100 * mRootView.getResources().getDisplayMetrics().density);

        if (!mIsSoftKeyboardOpened && heightDiff > threshold) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                // Listeners get the whole height difference, not a separately measured keyboard
                // height.
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mIsSoftKeyboardOpened && heightDiff <= threshold) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
