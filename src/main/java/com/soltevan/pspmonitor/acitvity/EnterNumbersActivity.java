/*
 * Collects a vehicle number for the type passed in the Intent and opens ResultActivity with both.
 * The last number entered for each type is kept in the default shared preferences and filled in on
 * return. While alive, the activity keeps itself in ActivityUtils.enterNumbersActivity.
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

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class EnterNumbersActivity extends RoboActivity {
    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;
    @Inject
    LayoutInflater layoutInflater;
    @InjectView(R.id.number)
    EditText number;
    @InjectView(R.id.ok)
    ImageView ok;
    @InjectView(R.id.cat_title)
    TextView cat_title;
    SharedPreferences sharedPreferences;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the static field does not keep a destroyed activity.
        ActivityUtils.enterNumbersActivity = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_numbers);
        ActivityUtils.setTitle(EnterNumbersActivity.this, getString(R.string.findTitle));
        ActivityUtils.enterNumbersActivity = this;
        final String type = getIntent().getStringExtra("type");
        // Only "M" replaces the title; any other type keeps the layout's own text.
        if("M".equals(type)){
            cat_title.setText(getString(R.string.moto_enter_title));
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The key combines type and suffix, e.g. type "L" reads "L_number"; a null type reads
        // "null_number".
        String lastNumber = sharedPreferences.getString(type+"_number", null);
        if(lastNumber!=null){
            number.setText(lastNumber);
        }

        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberString = number.getText().toString();
                // Input that CodeUtils.isEmpty rejects only shakes the field; nothing is saved or
                // launched.
                if(CodeUtils.isEmpty(numberString)){
                    Animation shake = AnimationUtils.loadAnimation(EnterNumbersActivity.this, R.anim.shake);
                    number.startAnimation(shake);
                }else{
                    Intent i = new Intent();
                    i.putExtra("type", type);
                    i.putExtra("number", numberString);
                    // commit writes at once, so the number is stored before ResultActivity starts.
                    sharedPreferences.edit().putString(type+"_number", numberString).commit();
                    i.setClass(EnterNumbersActivity.this, ResultActivity.class);
                    startActivity(i);
                }
            }
        });

    }


}
