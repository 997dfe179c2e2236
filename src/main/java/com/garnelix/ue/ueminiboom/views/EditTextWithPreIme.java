/*
 * Lets a caller catch the Back key before the input method handles it. setPreImeListener stores
 * one OnKeyListener, and onKeyPreIme passes Back events to it and returns its result as the
 * consumed flag. Other keys, or Back with no listener set, get the default EditText handling.
 */
package com.garnelix.ue.ueminiboom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with pre IME support
 */
public class EditTextWithPreIme extends EditText {

    private View.OnKeyListener mPreImeListener;

    /**
     * Constructor 1 of 3
     */
    public EditTextWithPreIme(final Context context) {
        super(context);
    }

    /**
     * Constructor 2 of 3
     */
    public EditTextWithPreIme(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor 3 of 3
     */
    public EditTextWithPreIme(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set listener for pre IME actions
     *
     * @param preImeListener pre IME actions listener
     */
    public void setPreImeListener(final View.OnKeyListener preImeListener) {
        // Only one listener is kept, so a later call replaces it and null restores the default
        // handling.
        mPreImeListener = preImeListener;
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mPreImeListener != null) {
            return mPreImeListener.onKey(this, keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
