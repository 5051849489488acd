/*
 * Shows the outcome of a registration request and closes the registration screens when the user
 * confirms.
 */
package com.soltevan.pspmonitor.acitvity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class ResultsActivity extends BasicActivity {

    @InjectView(R.id.number)
    TextView number;
    @InjectView(R.id.msg)
    TextView msg;
    @InjectView(R.id.agree)
    TextView agree;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);
        ActivityUtils.setTitle(this, getString(R.string.title_smsregister));
        ActivityUtils.setBarBack(this);
        ActivityUtils.setRegisterBarHome(this);


        // Number and message come from the extras that Step3Activity sends after its registerCat
        // call.
        String _number = getIntent().getStringExtra("number");
        String _ms = getIntent().getStringExtra("ms");
        int _re = getIntent().getIntExtra("re", 0);

        msg.setText(_ms);
        number.setText(_number);

        // Finishes Step3Activity and Step2Activity through their ActivityUtils references, each
        // only when still set, then finishes itself. Earlier screens such as Step1Activity are not
        // finished here.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityUtils.step3Activity != null) {
                    ActivityUtils.step3Activity.finish();
                }
                if (ActivityUtils.step2Activity != null) {
                    ActivityUtils.step2Activity.finish();
                }
                finish();
            }
        });

    }
}
