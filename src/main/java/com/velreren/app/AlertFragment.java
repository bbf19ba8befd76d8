/*
 * Shows an AlertDialog built from resource ids for a title, a message, a custom layout and up to
 * three buttons, and forwards the dialog's events to an AlertListener. A factory puts the nonzero
 * ids into the fragment's arguments, onCreate copies them into fields, and onCreateDialog builds
 * the dialog from those fields, treating 0 as absent. onStart then restyles the dialog through
 * AlertUtils. The listener lives only in a field, so it must be set on each instance before the
 * dialog is built to receive onViewInflate, and every callback is skipped while it is null.
 */
package com.velreren.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.velreren.adapter.listener.AlertListener;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.PControler2;

public class AlertFragment extends FixDialogFragment {

    private AlertListener alertListener;
    /**
     * Argument keys; each maps to a resource id and is stored only when that id is nonzero.
     */
    public static final String LAYOUT_ID = "layout.id";
    public static final String TITLE_ID = "title.id";
    public static final String MSG_ID = "msg.id";
    public static final String POSITIVE_ID = "button1.id";
    public static final String NEGATIVE_ID = "button2.id";
    public static final String NEUTRAL_ID = "button3.id";

    /**
     * Copied from the arguments in onCreate; 0 means that part is left out of the dialog.
     */
    private int layoutId;
    private int titleId;
    private int msgId;
    private int positiveId;
    private int negativeId;
    private int neutralId;

    public void setAlertListener(AlertListener alertListener) {
        this.alertListener = alertListener;
    }

    public static AlertFragment newInstance(int layoutId) {
        // Custom layout only, with no title, message or buttons; the null button ids add none.
        return newInstance(0, 0, layoutId, null);
    }

    public static AlertFragment newInstanceMsg(int titleId, int msgId, int... buttonIds) {
        return newInstance(titleId, msgId, 0, buttonIds);
    }

    public static AlertFragment newInstanceLayout(int titleId, int layoutId, int... buttonIds) {
        return newInstance(titleId, 0, layoutId, buttonIds);
    }

    /**
     * Example: newInstance(t, 0, 0, ok, cancel) stores TITLE_ID t, POSITIVE_ID ok and NEGATIVE_ID
     * cancel, and leaves out the message, the layout and the neutral button.
     */
    public static AlertFragment newInstance(int titleId, int msgId, int layoutId, int... buttonIds) {
        AlertFragment f = new AlertFragment();

        Bundle args = new Bundle();
        if (titleId != 0) {
            args.putInt(TITLE_ID, titleId);
        }
        if (msgId != 0) {
            args.putInt(MSG_ID, msgId);
        }
        if (layoutId != 0) {
            args.putInt(LAYOUT_ID, layoutId);
        }
        if (buttonIds != null && buttonIds.length > 0) {
            for (int i = 0; i < buttonIds.length; i++) {
                // Button ids are matched by order: positive, then negative, then neutral; ids past
                // the third are ignored.
                switch (i) {
                    case 0:
                        args.putInt(POSITIVE_ID, buttonIds[i]);
                        break;
                    case 1:
                        args.putInt(NEGATIVE_ID, buttonIds[i]);
                        break;
                    case 2:
                        args.putInt(NEUTRAL_ID, buttonIds[i]);
                        break;
                    default:
                }
            }
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A missing key, or no arguments at all, keeps the matching field at 0.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ID)) {
                titleId = args.getInt(TITLE_ID);
            }
            if (args.containsKey(MSG_ID)) {
                msgId = args.getInt(MSG_ID);
            }
            if (args.containsKey(LAYOUT_ID)) {
                layoutId = args.getInt(LAYOUT_ID);
            }
            if (args.containsKey(POSITIVE_ID)) {
                positiveId = args.getInt(POSITIVE_ID);
            }
            if (args.containsKey(NEGATIVE_ID)) {
                negativeId = args.getInt(NEGATIVE_ID);
            }
            if (args.containsKey(NEUTRAL_ID)) {
                neutralId = args.getInt(NEUTRAL_ID);
            }
        }

        PControler2.syso("onCreate...");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (msgId != 0) {
            builder.setMessage(msgId);
        }
        if (layoutId != 0) {
            // Inflated without a parent and handed to the listener before setView, so the listener
            // can find and set up child views.
            View view = getActivity().getLayoutInflater().inflate(layoutId, null);
            if (alertListener != null) {
                alertListener.onViewInflate(view);
            }
            builder.setView(view);
        }
        if (positiveId != 0) {
            // Each button only forwards to the listener; the AlertDialog itself dismisses after a
            // button click.
            builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertListener != null) {
                        alertListener.onPositiveClick();
                    }
                }
            });
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertListener != null) {
                        alertListener.onNegativeClick();
                    }
                }
            });
        }
        if (neutralId != 0) {
            builder.setNeutralButton(neutralId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertListener != null) {
                        alertListener.onNeutralClick();
                    }
                }
            });
        }
        AlertDialog alert = builder.create();

        PControler2.syso("onCreateDialog...");

        return alert;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restyling needs both a dialog and an attached activity; without either, onStart does
        // nothing more.
        if (getDialog() != null) {
            if (getActivity() == null) {
                return;
            }

            Dialog d = getDialog();
            if (d instanceof AlertDialog) {
                AlertUtils.setBackground((AlertDialog) d);
            }

            PControler2.syso("onStart...");


        }
    }

}
