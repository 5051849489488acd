/*
 * Stand-in for the loading dialog library's com.android.dialog.LoadingDialog: a dialog without a
 * title that shows a spinning progress bar.
 */
package com.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
