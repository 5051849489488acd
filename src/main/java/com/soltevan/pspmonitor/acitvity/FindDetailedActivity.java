/*
 * Asks for a four-character body number for the vehicle chosen earlier, pre-filled with the last
 * value entered for the same type. On OK the value's length is checked. An accepted value is saved
 * under a per-type preference key and passed, with the incoming type and number, to
 * DetailedResultActivity; a wrong length shakes the field and shows a toast instead.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FindDetailedActivity extends RoboActivity {

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;

    @InjectView(R.id.remark)
    TextView remark;

    @InjectView(R.id.number)
    EditText number;

    @InjectView(R.id.ok)
    ImageView ok;

    private String numberString;

    @Inject
    LayoutInflater layoutInflater;

    private String type;

    /**
     * Default shared preferences, read once at creation and written on each accepted entry.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.findDetailedActivity = null;
        // Stops a shake animation that may still be running on the field.
        number.clearAnimation();
    }

    /**
     * The onCreate process
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_detailed);
        // 设置标题
        ActivityUtils.setTitle(this, this.getString(R.string.findTitle));

        ActivityUtils.findDetailedActivity = this;

        type = getIntent().getStringExtra("type");
        numberString = getIntent().getStringExtra("number");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The key is built per type, e.g. type "L" gives "L_bodyNumber"; a missing type extra
        // gives "null_bodyNumber" through string concatenation.
        String bodyNumberId = type + "_bodyNumber";
        String lastBodyNumber = sharedPreferences.getString(bodyNumberId, null);
        // With no saved value the field keeps its layout default.
        if (lastBodyNumber != null) {
            number.setText(lastBodyNumber);
        }

        ActivityUtils.setBarBack(this);

        ActivityUtils.setBarHome(this);


        if ("p".equals(LanguageUtils.LanguageKey)) {
            // Only language key "p" shrinks the remark, to 14 sp, since the one-argument
            // setTextSize uses sp units.
            remark.setTextSize(14);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String bodyNumber = number.getText().toString();
                // Only the length is checked, not the characters: "1234" passes, while "123" or
                // "12345" shake the field.
                if (bodyNumber.length() != 4) {

                    Animation shake = AnimationUtils.loadAnimation(FindDetailedActivity.this,
                            R.anim.shake);
                    number.startAnimation(shake);
                    Toast.makeText(getApplicationContext(), getString(R.string.detailed_enter_title),
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("number", numberString);
                    intent.putExtra("bodyNumber", bodyNumber);
                    String bodyNumberId = type + "_bodyNumber";
                    // commit writes synchronously, so the value is stored before the next screen
                    // starts and becomes the pre-fill next time.
                    sharedPreferences.edit().putString(bodyNumberId, bodyNumber).commit();
                    intent.setClass(FindDetailedActivity.this, DetailedResultActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
