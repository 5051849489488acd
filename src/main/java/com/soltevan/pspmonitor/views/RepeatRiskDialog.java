/*
 * A confirm/cancel dialog built from dialog_repeat_risk whose buttons run caller-supplied
 * listeners. The one-argument constructor inflates the layout and keeps the message and button
 * views; either showDialog overload binds the listeners, makes the dialog non-cancelable and shows
 * it, the longer one also setting the message and button labels first.
 */
package com.soltevan.pspmonitor.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gov.fsm.cpsp.R;

public class RepeatRiskDialog extends Dialog {

    private Context mContext;
    private View view_content;
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtnCancel;
    private Button mBtnConfirm;

    public RepeatRiskDialog(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * Only this constructor runs init and so finds the views the showDialog overloads use.
     */
    public RepeatRiskDialog(Context context) {
        this(context, R.style.dialog_tip);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        view_content = getContentView(context);

        setContentView(view_content);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private View getContentView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_repeat_risk,
                null);
        mTvContent = view.findViewById(R.id.tv_content);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnConfirm = view.findViewById(R.id.btn_sure);
        return view;
    }

    /**
     * Back press and outside touches are ignored afterwards and the buttons do not dismiss on
     * their own, so closing is left to the listeners.
     */
    public void showDialog(final Context context, View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        mBtnConfirm.setOnClickListener(sureListener);
        mBtnCancel.setOnClickListener(cancelListener);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        show();
    }

    public void showDialog(final Context context, String content, String textSure, String textCancel,View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        mTvContent.setText(content);
        mTvContent.setGravity(Gravity.CENTER);
        // A null or empty label keeps the text the layout defines.
        if (textSure != null && !"".equals(textSure)) {
            mBtnConfirm.setText(textSure);
        }
        if (textCancel != null && !"".equals(textCancel)) {
            mBtnCancel.setText(textCancel);
        }
        mBtnConfirm.setOnClickListener(sureListener);
        mBtnCancel.setOnClickListener(cancelListener);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        show();
    }
}
