/*
 * Asks for a four-character body number, prefilled with the last one saved for the same type. It
 * then opens DetailedResultActivity with that number plus the type and number extras passed in.
 * The entry is kept in default SharedPreferences under the key type + "_bodyNumber", so each type
 * remembers its own value.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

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
import android.widget.Toast;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class FindDetailedActivity extends BasicActivity {

    @InjectView(R.id.number)
    EditText number;
    SharedPreferences sharedPreferences;
    private String type;
    private String numberString;
    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;
    @Inject
    LayoutInflater layoutInflater;
    @InjectView(R.id.ok)
    ImageView ok;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps ActivityUtils from holding a destroyed activity.
        ActivityUtils.findDetailedActivity = null;
        // Stops a shake animation that may still be running on the field.
        number.clearAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_detailed);
        ActivityUtils.setTitle(this, getString(R.string.findTitle));
        ActivityUtils.findDetailedActivity = this;
        // Both extras come from the starting screen; a null type makes the preference key
        // "null_bodyNumber" through string concatenation.
        type = this.getIntent().getStringExtra("type");
        numberString = this.getIntent().getStringExtra("number");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, type "M" reads "M_bodyNumber"; when nothing was saved the result is null
        // and the field stays empty.
        String lastBodyNumber = sharedPreferences.getString(type + "_bodyNumber", null);
        if (lastBodyNumber != null) {
            number.setText(lastBodyNumber);
        }
        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String bodyNumber = number.getText().toString();
                // Only the length is checked: "12345" or "ab" shakes the field and shows the
                // toast, and nothing is saved.
                if (bodyNumber.length() != 4) {
                    Animation shake = AnimationUtils.loadAnimation(FindDetailedActivity.this, R.anim.shake);
                    number.startAnimation(shake);
                    Toast.makeText(getApplicationContext(), getString(R.string.detailed_enter_title), Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent();
                    i.putExtra("type", type);
                    i.putExtra("number", numberString);
                    i.putExtra("bodyNumber", bodyNumber);
                    // This path always uses a fixed queryType; IndictmentNoActivity sends one
                    // chosen by the server answer.
                    i.putExtra("queryType", "key_queryticket_carmoto");
                    // Saved only after the length check passes, so a rejected entry never replaces
                    // the remembered one; commit writes synchronously before the next screen
                    // starts.
                    sharedPreferences.edit().putString(type + "_bodyNumber", bodyNumber).commit();
                    i.setClass(FindDetailedActivity.this, DetailedResultActivity.class);
                    startActivity(i);
                }
            }
        });

    }

}
