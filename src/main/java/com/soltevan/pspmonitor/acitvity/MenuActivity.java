/*
 * Shows a menu whose visible entries depend on the "menu" int extra. Each entry is an injected
 * ViewGroup whose click starts another activity with "isBack" set to true. The target is either a
 * native screen or WebActivity, which is given a URL from a string resource and the entry's name
 * text as its title. attachBaseContext may swap the locale from a stored preference before the
 * activity's resources are used. The instance stores itself in ActivityUtils.menuActivity on
 * create and clears that static field on destroy.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.acitvity.register.RegisterIndexActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;
import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.inject.InjectView;

public class MenuActivity extends BasicActivity {
    /**
     * Each injected ViewGroup is one clickable menu entry; onCreate hides entries by hiding their
     * parent view rather than the entry itself.
     */
    @InjectView(R.id.title_HZM)
    ViewGroup title_HZM;
    @InjectView(R.id.title_booking)
    ViewGroup title_booking;
    @InjectView(R.id.title_epolice)
    ViewGroup title_epolice;
    @InjectView(R.id.title_police_website)
    ViewGroup title_police_website;
    @InjectView(R.id.title_cam)
    ViewGroup title_cam;
    @InjectView(R.id.title_notification)
    ViewGroup title_notification;
    @InjectView(R.id.title_sorting)
    ViewGroup title_sorting;
    @InjectView(R.id.title_sorting_cam)
    ViewGroup title_sorting_cam;
    @InjectView(R.id.title_smsregister)
    ViewGroup title_smsregister;
    @InjectView(R.id.title_register_car_international_plate)
    ViewGroup title_register_car_international_plate;
    @InjectView(R.id.title_vehicle_move)
    ViewGroup title_vehicle_move;
    @InjectView(R.id.title_checkrecord)
    ViewGroup title_checkrecord;
    @InjectView(R.id.latest_news)
    ViewGroup latest_news;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the assignment in onCreate, so the static field does not keep pointing at
        // this activity after it is destroyed.
        ActivityUtils.menuActivity = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        // Reads the stored language key from default shared preferences; the result is null when
        // nothing has been saved.
        String setLanguage = sharedPreferences.getString("setLanguage", null);

        // The locale is overridden only when the key equals "p" and the device runs API 24 or
        // later; any other value, including null, or an older API leaves newBase untouched.
        // Calling equals on the literal keeps a null key from throwing.
        if ("p".equals(setLanguage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = newBase.getResources();
            Locale locale = LanguageUtils.getLanguageByKey(setLanguage);
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // The configuration is pushed into newBase's resources before super.attachBaseContext,
            // so everything this activity inflates or loads afterwards sees the chosen locale.
            newBase.getResources().updateConfiguration(configuration, metrics);
        }

        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        ActivityUtils.menuActivity = this;
        // type defaults to 0 when the "menu" extra is missing; title comes from the "text" extra.
        int type = getIntent().getIntExtra("menu", 0);
        String title = getIntent().getStringExtra("text");
        ActivityUtils.setBarBack(this);
        // Only the values 0, 1 and 3 are handled. Type 0 hides cam, latest news, e-police and
        // sorting-cam. Type 1 hides SMS register, latest news, e-police and sorting. Type 3 hides
        // SMS register, cam, sorting-cam and sorting. Any other value, such as 2, hides nothing.
        if (type == 0) {
            ((ViewGroup) title_cam.getParent()).setVisibility(View.GONE);
            ((ViewGroup) latest_news.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_epolice.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_sorting_cam.getParent()).setVisibility(View.GONE);
            // setTitle runs inside each branch, so the "text" extra is shown as the title only for
            // types 0, 1 and 3.
            ActivityUtils.setTitle(this, title);
        } else if (type == 1) {
            ((ViewGroup) title_smsregister.getParent()).setVisibility(View.GONE);
            ((ViewGroup) latest_news.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_epolice.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_sorting.getParent()).setVisibility(View.GONE);
            ActivityUtils.setTitle(this, title);
        } else if (type == 3) {
            ((ViewGroup) title_smsregister.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_cam.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_sorting_cam.getParent()).setVisibility(View.GONE);
            ((ViewGroup) title_sorting.getParent()).setVisibility(View.GONE);
            ActivityUtils.setTitle(this, title);
        }

        // Native entries such as SMS register, check record and cam each build an explicit Intent
        // for their screen and pass only "isBack".
        title_smsregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("isBack", true);
                i.setClass(MenuActivity.this, RegisterIndexActivity.class);
                MenuActivity.this.startActivity(i);
            }
        });

        title_checkrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("isBack", true);
                i.setClass(MenuActivity.this, FindActivity.class);
                MenuActivity.this.startActivity(i);
            }
        });


        title_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("isBack", true);
                // The cam entry stays reachable only for type 1 and unhandled types, because types
                // 0 and 3 hide it.
                i.setClass(MenuActivity.this, CamActivity.class);
                MenuActivity.this.startActivity(i);
            }
        });

        // Every WebActivity entry follows one pattern: the URL is read from a string resource, and
        // the title is the text of the TextView with id name inside the clicked entry. Each such
        // entry layout must therefore contain that TextView, or the getText call fails.
        title_HZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.HZMLink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });

        title_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.BookingLink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });
        // Both sorting entries open the same SortInfoLink. Which one is visible depends on type: 0
        // keeps only sorting, 1 keeps only sorting-cam, and 3 hides both.
        title_sorting_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.SortInfoLink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });

        title_sorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.SortInfoLink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });
        title_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.Messagelink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });
        // Latest news opens the native NewsListActivity rather than a web page; it is hidden for
        // types 0 and 1.
        latest_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, NewsListActivity.class);
                i.putExtra("isBack", true);
                MenuActivity.this.startActivity(i);
            }
        });

        // The e-police entry is likewise hidden for types 0 and 1 and visible for 3 and unhandled
        // types.
        title_epolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.ePolicelink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });
        // The police website, notification, HZM and booking entries are never hidden, so they
        // appear for every type.
        title_police_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MenuActivity.this, WebActivity.class);
                String url = MenuActivity.this.getString(R.string.Websitelink);
                i.putExtra("isBack", true);
                i.putExtra("url", url);
                i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
                MenuActivity.this.startActivity(i);
            }
        });

        // In these lambdas, this is the MenuActivity itself, which is the same receiver the
        // anonymous classes above reach through MenuActivity.this.
        title_register_car_international_plate.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(this, WebActivity.class);
            String url = getString(R.string.link_register_car_international_plate);
            i.putExtra("isBack", true);
            i.putExtra("url", url);
            i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
            startActivity(i);
        });

        title_vehicle_move.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(this, WebActivity.class);
            String url = getString(R.string.link_vehicle_move);
            i.putExtra("isBack", true);
            i.putExtra("url", url);
            i.putExtra("title", ((TextView) v.findViewById(R.id.name)).getText());
            startActivity(i);
        });
    }
}
