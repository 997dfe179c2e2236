/*
 * A one-button message dialog with no title: each getInstance overload packs the message, optional
 * image and button label into the fragment arguments, and onCreateView reads them back to fill the
 * layout. The message is either parsed as HTML or shown as plain text with auto-linking, and
 * either way its links are clickable. The dismiss listener is kept in a field, not in the
 * arguments. Pressing the button dismisses the dialog, and onDismiss then forwards to that
 * listener.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.ue.ueminiboom.R;

public class MessageDialogFragment extends DialogFragment {
    public static final String TAG = "MessageDialogFragment";
    /**
     * Set in onCreateView from the "ishtml" argument; overloads that never store that key give
     * false.
     */
    private boolean isHtml = false;

    /**
     * Called from onDismiss after the dialog closes; null means nobody is told.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static MessageDialogFragment getInstance(String message, int imageSrc, int buttonText) {
        MessageDialogFragment me = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("imageSrc", imageSrc);
        args.putInt("buttonText", buttonText);
        me.setArguments(args);
        me.setStyle(STYLE_NO_TITLE, 0);

        return me;
    }

    /**
     * Same as the first overload, plus the flag that makes onCreateView parse the message as HTML.
     */
    public static MessageDialogFragment getInstance(String message, boolean isHtml, int imageSrc, int buttonText) {
        MessageDialogFragment me = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("ishtml",isHtml);
        args.putInt("imageSrc", imageSrc);
        args.putInt("buttonText", buttonText);
        me.setArguments(args);
        me.setStyle(STYLE_NO_TITLE, 0);

        return me;
    }

    /**
     * The label is stored as a string under "button text", and no image id is stored, so
     * onCreateView falls back to -1 and leaves the image untouched.
     */
    public static MessageDialogFragment getInstance(String message, String buttonZeroText, DialogInterface.OnDismissListener listener) {
        MessageDialogFragment me = new MessageDialogFragment();
        me.dismissListener = listener;
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("button text", buttonZeroText);
        me.setArguments(args);
        me.setStyle(STYLE_NO_TITLE, 0);

        return me;
    }

    public static MessageDialogFragment getInstance(String message, DialogInterface.OnDismissListener listener) {
        // An imageSrc of -1 fails the imVal > 0 test in onCreateView, so no image is set; the
        // button shows the platform OK string.
        MessageDialogFragment me = getInstance(message, -1, android.R.string.ok);
        me.dismissListener = listener;
        return me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_dialog, container, false);

        TextView messageTxt = (TextView) view.findViewById(android.R.id.message);
        messageTxt.setText(getArguments().getString("message", null));
        isHtml = getArguments().getBoolean("ishtml", false);
        if(isHtml)
        {
            // The text just set is read back and parsed, so the markup becomes styled spans
            // instead of literal tags.
            messageTxt.setText(Html.fromHtml(messageTxt.getText().toString()));
            messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {

            messageTxt.setAutoLinkMask(Linkify.ALL);
            // The mask applies to text set after it, so the message is set again.
            messageTxt.setText(messageTxt.getText().toString());
            messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }

        int imVal = getArguments().getInt("imageSrc", -1);
        // Zero and negative ids, including the -1 default, mean no image: the image view keeps its
        // layout settings.
        if (imVal > 0) {
            ImageView image = (ImageView) view.findViewById(R.id.message_image);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(imVal);
        }

        int buttonTxt = getArguments().getInt("buttonText", -1);
        Button button= (Button) view.findViewById(android.R.id.button1);
        // Instances built with a plain button text carry it as a string instead of a resource id
        String buttonTxtString = getArguments().getString("button text", null);
        if (buttonTxtString != null) {
            button.setText(buttonTxtString);
        } else {
            // Here buttonTxt is treated as a string resource id.
            button.setText(buttonTxt);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    /**
     * The listener runs however the dialog closes, whether by the button or any other dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }
}
