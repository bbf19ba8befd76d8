package com.velreren.app;

import android.support.v4.app.DialogFragment;

/**
 * AlertFragment 的基类。
 */
public class FixDialogFragment extends DialogFragment {
}
