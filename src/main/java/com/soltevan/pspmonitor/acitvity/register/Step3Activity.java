/*
 * Final registration step: reads owner name, ID and phone twice, and once they pass the checks
 * sends them to DataUtils.registerCat on a background thread. The vehicle data from Step2Activity
 * goes along with them. A loading dialog covers the request. A reply is passed on to
 * ResultsActivity, while a DownloadException shows the PleaseOnline toast instead. The activity is
 * kept in ActivityUtils.step3Activity so that ResultsActivity can finish it.
 */
package com.soltevan.pspmonitor.acitvity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dialog.LoadingDialog;
import com.bj.exception.DownloadException;
import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.github.calneto.android.common.LocalizationUtils;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class Step3Activity extends BasicActivity {


    @InjectView(R.id.register_name)
    EditText register_name;
    @InjectView(R.id.register_id)
    EditText register_id;
    @InjectView(R.id.register_tel)
    EditText register_tel;
    @InjectView(R.id.confirm_tel)
    EditText confirm_tel;
    @InjectView(R.id.agree)
    TextView agree;
    LoadingDialog loadingDialog;

    /**
     * Extras from Step2Activity, set in onCreate and read later by the request thread.
     */
    String type;
    String number;
    String last8char;
    /**
     * Filled on the UI thread by the agree handler just before register starts, then read by the
     * worker thread.
     */
    String register_name_string;
    String register_id_string;
    String register_tel_string;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.step3Activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step3);
        ActivityUtils.setTitle(this, getString(R.string.title_smsregister));
        ActivityUtils.step3Activity = this;
        ActivityUtils.setBarBack(this);
        ActivityUtils.setRegisterBarHome(this);
        loadingDialog = new LoadingDialog(Step3Activity.this);
        // Not cancelable, so the user cannot dismiss it with back while the request runs.
        loadingDialog.setCancelable(false);

        type = getIntent().getStringExtra("type");
        number = getIntent().getStringExtra("number");
        last8char = getIntent().getStringExtra("last8char");


        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register_name_string = Step3Activity.this.register_name.getText().toString();
                register_id_string = register_id.getText().toString();
                register_tel_string = register_tel.getText().toString();
                String _confirm_tel = confirm_tel.getText().toString();

                StringBuffer msg = new StringBuffer();
                // Checks run in the order name, ID, phone, then phone match, each adding its label
                // on a new line. The match test compares exact text: phone 123 with confirmation
                // 124 gives only the must_same_tel message. Two blank phone fields give only the
                // register_tel message, because they are equal.
                if (CodeUtils.isEmpty(register_name_string)) {
                    msg.append(Step3Activity.this.getString(R.string.register_name));
                }
                if (CodeUtils.isEmpty(register_id_string)) {
                    msg.append(msg.length() > 0 ? "\n" + Step3Activity.this.getString(R.string.register_id) : Step3Activity.this.getString(R.string.register_id));
                }
                if (CodeUtils.isEmpty(register_tel_string)) {
                    msg.append(msg.length() > 0 ? "\n" + Step3Activity.this.getString(R.string.register_tel) : Step3Activity.this.getString(R.string.register_tel));
                }
                if (!_confirm_tel.equals(register_tel_string)) {
                    msg.append(msg.length() > 0 ? "\n" + Step3Activity.this.getString(R.string.must_same_tel) : Step3Activity.this.getString(R.string.must_same_tel));
                }
                if (msg.length() > 0) {
                    Toast.makeText(Step3Activity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    register();
                }
            }
        });
    }


    /**
     * Runs the request off the UI thread and uses runOnUiThread for every view change. The show is
     * posted before any dismiss, so the UI queue runs it first. Both the success path and finally
     * dismiss the dialog, and the isShowing check makes the second dismiss do nothing.
     */
    public void register() {
        new Thread() {
            @Override
            public void run() {
                Step3Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                try {
                    // Arguments go as type, number, last8char, then phone before name and ID, plus
                    // whatever LocalizationUtils.ep returns for C and P.
                    final DataUtils.RegisterResponse registerResponse = DataUtils.registerCat(Step3Activity.this,
                            type,
                            number,
                            last8char,
                            register_tel_string,
                            register_name_string,
                            register_id_string,
                            LocalizationUtils.ep("C", "P")
                    );
                    Step3Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Step3Activity stays open under ResultsActivity, which finishes it
                            // through ActivityUtils.
                            Intent intent = new Intent();
                            intent.putExtra("number", number);
                            intent.putExtra("ms", registerResponse.ms);
                            intent.putExtra("re", registerResponse.re);
                            intent.setClass(Step3Activity.this, ResultsActivity.class);
                            startActivity(intent);
                        }
                    });
                } catch (DownloadException e) {
                    // Toasts must be shown from the UI thread
                    Step3Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.PleaseOnline), Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                } finally {
                    Step3Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
