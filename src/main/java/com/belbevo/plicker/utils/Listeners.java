package com.belbevo.plicker.utils;

import android.content.DialogInterface;

/**
 * The app's callback interfaces.
 */
public class Listeners {

    /** Buttons of the dialogs built by AppUtil.showAlertDialog. */
    public interface DialogListener {
        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);
    }

    /** Result of background work, delivered on the main thread. */
    public interface CommonListener {
        void onSuccess(Object data, Object extra);

        void onFailure(Object data);
    }

    /** Check changes of list rows; pos is the row's Integer position. */
    public interface ItemClickListener {
        void onItemChecked(Object pos, Object obj);

        void onItemUnchecked(Object pos, Object obj);
    }
}
