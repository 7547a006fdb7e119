/*
 * Wraps the activity's InputMethodManager, fetched once, to open the soft keyboard on a given
 * field and close it for the whole window.
 */
package com.jalmerex.cloudtrans.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard for a field, and hides it again from the activity's window.
 */
public class KeyboardUtil {
    private final Activity mActivity;
    private final InputMethodManager mInputMethodManager;

    public KeyboardUtil(Activity activity) {
        mActivity = activity;
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever field opened it.
        mInputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
