// Stand-in for Yalantis' context-menu ContextMenuDialogFragment (library not served): shows the item titles as a plain list.
package com.yalantis.contextmenu.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.util.ArrayList;

public class ContextMenuDialogFragment extends DialogFragment {

    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private static final String ARG_TITLES = "titles";

    private OnMenuItemClickListener mItemClickListener;

    /**
     * Only the titles reach the dialog, so the menu shows plain text; the library's menu also
     * draws each item's icon.
     */
    public static ContextMenuDialogFragment newInstance(MenuParams menuParams) {
        ArrayList<String> titles = new ArrayList<>();
        for (MenuObject item : menuParams.getMenuObjects()) {
            titles.add(item.getTitle());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_TITLES, titles);
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setItemClickListener(OnMenuItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> titles = requireArguments().getStringArrayList(ARG_TITLES);
        // The list gives no item view to pass on, so the listener gets null for it.
        return new AlertDialog.Builder(requireContext())
                .setItems(titles.toArray(new String[0]), (dialog, which) -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onMenuItemClick(null, which);
                    }
                })
                .create();
    }
}
