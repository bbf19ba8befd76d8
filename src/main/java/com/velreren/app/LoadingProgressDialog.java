/*
 * Progress dialog that shows itself as soon as it is constructed, either as a bare progress bar or
 * as a spinning image with a message. Each constructor stores the message before calling show,
 * because show triggers onCreate, which reads the message to pick the layout.
 */
package com.velreren.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.publicLib.R;

public class LoadingProgressDialog extends ProgressDialog {

    private TextView tvMsg;

    private String msg;
    private int msgId;

    public LoadingProgressDialog(Context context, String msg, int theme) {
        super(context, theme);
        this.msg = msg;
        // A failure in show is swallowed, so the object is still returned but not shown.
        try {
            show();
        } catch (Exception e) {
            return;
        }
    }

    public LoadingProgressDialog(Context context, int msgId, int theme) {
        super(context, theme);
        this.msgId = msgId;
        try {
            show();
        } catch (Exception e) {
            return;
        }
    }

    public LoadingProgressDialog(Context context, String msg) {
        this(context, msg, R.style.LoadingProgressDialog);
    }

    public LoadingProgressDialog(Context context, int msgId) {
        this(context, msgId, R.style.LoadingProgressDialog);
    }

    public LoadingProgressDialog(Context context) {
        // With no message given, the default loading string is used.
        this(context, R.string.loadingData, R.style.LoadingProgressDialog);
    }

    /**
     * Has an effect only once onCreate has set up the message layout; before that, or with the
     * bar-only layout, nothing changes.
     */
    public void setMsg(String msg) {
        if (tvMsg != null) {
            tvMsg.setText(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A String message takes precedence over a resource id; with neither, no text view exists.
        if (msgId == 0 && this.msg == null) {
            setContentView(R.layout.loading_progress_bar);
        } else {
            setContentView(R.layout.loading_progress_dialog);

            tvMsg = (TextView) findViewById(R.id.loading_msg);
            if (msg != null) {
                tvMsg.setText(msg);
            } else if (msgId != 0) {
                tvMsg.setText(msgId);
            }

            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ImageView image = (ImageView) findViewById(R.id.loading_img);
                    // One full turn around the image's center every 1000 ms, repeated forever at a
                    // constant rate.
                    Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(1000);
                    anim.setInterpolator(new LinearInterpolator());
                    image.startAnimation(anim);
                }
            });
        }
        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }
}
