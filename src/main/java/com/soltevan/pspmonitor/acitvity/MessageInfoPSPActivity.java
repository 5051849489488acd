/*
 * Shows the "message" string from the launching intent's extras in txtMessage; the intent must
 * carry extras, or getString is called on null.
 */
package com.soltevan.pspmonitor.acitvity;

import android.os.Bundle;
import android.widget.TextView;

import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class MessageInfoPSPActivity extends BasicActivity {

    @InjectView(R.id.txtMessage)
    TextView txtMessage;

    private long messageid;

    public MessageInfoPSPActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification_psp_activity);
        Bundle pushData = getIntent().getExtras();

        // getString returns null for a missing key, and TextView shows null as empty text.
        txtMessage.setText(pushData.getString("message"));

    }
}
