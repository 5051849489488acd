/*
 * A dialog for choosing between two payment options, built from dialog_choose_payment_way. The
 * one-argument constructor inflates the layout and wires the rows so that at most one of the two
 * check boxes is ticked; showDialog then makes the dialog modal, binds the confirm button and
 * shows it. On confirm, the first option opens a caller-given activity with the type and numbers
 * as extras, while any other state opens the online payment site in a browser.
 */
package com.soltevan.pspmonitor.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gov.fsm.cpsp.R;

public class ChoosePaymentDialog extends Dialog {

    private Context mContext;
    private View view_content;
    private CheckBox cbMpay;
    private CheckBox cbPostage;
    private Button mBtnConfirm;
    private ImageView imClose;
    private RelativeLayout rlMPay;
    private RelativeLayout rlPostage;

    public ChoosePaymentDialog(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * Only this constructor runs init, which finds the views that showDialog uses.
     */
    public ChoosePaymentDialog(Context context) {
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
        View view = inflater.inflate(R.layout.dialog_choose_payment_way,null);
        mBtnConfirm = view.findViewById(R.id.btn_sure);
        cbMpay = view.findViewById(R.id.cb_mpay_check);
        cbPostage = view.findViewById(R.id.cb_postage_check);
        imClose = view.findViewById(R.id.im_close_dialog);
        rlMPay = view.findViewById(R.id.rl_choose_mpay);
        rlPostage = view.findViewById(R.id.rl_choose_postage);

        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // The boxes only mirror the state; clicks on the surrounding rows set them, one on and the
        // other off.
        cbMpay.setClickable(false);
        cbPostage.setClickable(false);
        rlMPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbMpay.setChecked(true);
                cbPostage.setChecked(false);
            }
        });

        rlPostage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbMpay.setChecked(false);
                cbPostage.setChecked(true);
            }
        });
        return view;
    }


    /**
     * Turns off the outside-touch and back-press cancel that init allowed, so the dialog closes
     * only through the close icon or confirm; each call replaces the confirm listener.
     */
    public void showDialog(final Context context,final Class toActivity,String type, String numberString, String bodyNumber) {
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        //对dialog中的控件进行定义
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(cbMpay.isChecked()){
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("number", numberString);
                intent.putExtra("bodyNumber", bodyNumber);
                intent.setClass(context,toActivity);
                context.startActivity(intent);
            }else {
                // Reached also when neither box is ticked; the host comes from the
                // online_payment_web string resource.
                String url = "https://" + context.getString(R.string.online_payment_web) + "/default.aspx";
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
                // Dismisses after either branch, so the dialog does not stay open behind the
                // started screen.
                dismiss();
            }
        });
        show();
    }

}
