/*
 * Shows the payment-success screen, whose confirm button closes it. The title bar's back action
 * goes through ActivityUtils.setBarBackToCarTypeActivity, and the home action through setBarHome.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.os.Bundle;
import android.widget.ImageView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class PaySuccessActivity extends BasicActivity {

    @InjectView(R.id.btn_success_sure_payment)
    ImageView btn_success_sure_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ActivityUtils.setTitle(this, getString(R.string.findTitle));

        ActivityUtils.setBarBackToCarTypeActivity(this);
        ActivityUtils.setBarHome(this);
        // finish returns to the activity below this one in the back stack.
        btn_success_sure_payment.setOnClickListener(view -> finish());
    }
}
