/*
 * Keeps the activity's InputMethodManager from construction and uses it to show the keyboard for a
 * field or to hide it from the field's window.
 */
package com.x.dauglas.quickframework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an input field.
 */
public class KeyboardUtils {

    private final InputMethodManager _manager;

    public KeyboardUtils(Activity activity) {
        _manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void show(EditText editText) {
        // Focus comes first, because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        _manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hide(EditText editText) {
        // Flags of 0 hide the keyboard even if it was shown explicitly.
        _manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
