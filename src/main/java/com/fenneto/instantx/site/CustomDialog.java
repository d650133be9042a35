/*
 * Shows a dialog with a title, a message and up to two buttons. Their texts and listeners are kept
 * in fields and applied to the custom_dialog layout by myCreate each time show runs. Setting a
 * title or button text to null hides that view, and a click on either button dismisses the dialog
 * before calling its listener. setView replaces the message with a caller's view inside
 * dialog_content.
 */
package com.fenneto.instantx.site;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneto.instantx.R;

/**
 * CustomDialog
 */
public class CustomDialog extends Dialog {

    /**
     * The negative text and listener belong to the dialog_confirm button and the positive ones to
     * dialog_cancel, as myCreate wires them; with no setter calls, those buttons read "Ok" and
     * "Cancel".
     */
    private CharSequence mNegativeButtonText = "Ok";
    private View.OnClickListener mNegativeButtonListener = null;
    private CharSequence mPositiveButtonText = "Cancel";
    private View.OnClickListener mPositiveButtonListener = null;
    private CharSequence mMessage = null;
    private CharSequence mTitle = null;
    /**
     * Only this constructor inflates custom_dialog; setView and show look up its views, so they
     * need a dialog built here.
     */
    public CustomDialog(Context context) {
        super(context,R.style.dialogTheme);
        View dialog = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);//加载自定义的dialog样式
        setContentView(dialog);



    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setNegativeButton(
                      CharSequence text,final View.OnClickListener listener){
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    public void setPositiveButton(
            CharSequence text,final View.OnClickListener listener){
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    /**
     * Only stored; it reaches the screen at the next show.
     */
    public void setMessage(@Nullable CharSequence message) {
        mMessage = message;
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        mTitle = title;
    }

    public void setView(View v) {
        ((TextView)findViewById(R.id.dialog_message)).setVisibility(View.GONE);
        RelativeLayout r = (RelativeLayout) findViewById(R.id.dialog_content);
        r.addView(v, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void myCreate() {
        TextView t = (TextView)findViewById(R.id.dialog_title);
        TextView m = (TextView)findViewById(R.id.dialog_message);
        Button c = (Button)findViewById(R.id.dialog_cancel);
        Button o = (Button)findViewById(R.id.dialog_confirm);
        View l = findViewById(R.id.dialog_line);
        View bl = findViewById(R.id.dialog_big_line);
        // what an earlier show hid is shown again; the lines below hide what is unset now
        for (View v : new View[]{t, c, o, l, bl}) v.setVisibility(View.VISIBLE);

        if(mTitle == null){
            t.setVisibility(View.GONE);
        }else{
            t.setText(mTitle);
        }
        // A null message is set as it is and shows as empty text.
        m.setText(mMessage);
        // A null text hides both that button and dialog_line, one divider shared by the two
        // buttons.
        if(mPositiveButtonText != null)c.setText(mPositiveButtonText);
        else {
            l.setVisibility(View.GONE);
            c.setVisibility(View.GONE);
        }
        if(mNegativeButtonText != null)o.setText(mNegativeButtonText);
        else {
            l.setVisibility(View.GONE);
            o.setVisibility(View.GONE);
        }
        // With no buttons, the big line is made INVISIBLE rather than GONE, so it still keeps its
        // space.
        if(c.getVisibility() == View.GONE && o.getVisibility() == View.GONE){
            bl.setVisibility(View.INVISIBLE);
        }

        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener just
                // closes it.
                CustomDialog.this.dismiss();
                if(mPositiveButtonListener != null)mPositiveButtonListener.onClick(v);
            }
        });
        o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();
                if(mNegativeButtonListener != null)mNegativeButtonListener.onClick(v);
            }
        });

    }


    @Override
    public void show() {
        // Runs on every show, so setter calls made between shows take effect.
        myCreate();
        super.show();

    }
}
