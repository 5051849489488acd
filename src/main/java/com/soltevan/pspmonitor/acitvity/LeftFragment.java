/*
 * Builds the sliding side menu for BasicSlidingFragmentActivity hosts and wires each row to a
 * destination. Native screens open through showActivity, web pages through showWebActivity, and a
 * few rows hand off to the system to view a video link, write an SMS or dial. The host activity is
 * cached in onCreateView and read by every click handler, so the menu works only inside a
 * BasicSlidingFragmentActivity. Both helpers finish the current host unless it is IndexActivity,
 * so navigation through them keeps IndexActivity beneath the single open screen. Each web row
 * closes the menu before calling showWebActivity, while showActivity closes it itself.
 */
package com.soltevan.pspmonitor.acitvity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevan.pspmonitor.acitvity.register.RegisterIndexActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;
import com.soltevan.pspmonitor.basic.BasicFragment;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.github.calneto.android.common.annotation.InjectView;

import gov.fsm.cpsp.R;

public class LeftFragment extends BasicFragment {
    /**
     * Set in onCreateView from getActivity(). Every handler and both helpers read it to close the
     * menu, compare the host's class and finish the host.
     */
    BasicSlidingFragmentActivity basicActivity = null;

    @InjectView(R.id.menu_title_home)
    ViewGroup menu_title_home;

    @InjectView(R.id.menu_title_cam)
    ViewGroup menu_title_cam;

    @InjectView(R.id.menu_title_hzm)
    ViewGroup menu_title_hzm;

    @InjectView(R.id.menu_title_booking)
    ViewGroup menu_title_booking;

    @InjectView(R.id.menu_title_register_car_international_plate)
    ViewGroup menu_title_register_car_international_plate;


    @InjectView(R.id.menu_title_vehicle_move)
    ViewGroup menu_title_vehicle_move;

    @InjectView(R.id.menu_title_checkrecord)
    ViewGroup menu_title_checkrecord;

    @InjectView(R.id.menu_title_sorting)
    ViewGroup menu_title_sorting;

    @InjectView(R.id.menu_title_sorting1)
    ViewGroup menu_title_sorting1;

    @InjectView(R.id.menu_title_servicepoint)
    ViewGroup menu_title_servicepoint;

    @InjectView(R.id.menu_title_smsregister)
    ViewGroup menu_title_smsregister;

    @InjectView(R.id.menu_title_news)
    ViewGroup menu_title_news;

    @InjectView(R.id.menu_title_lose)
    ViewGroup menu_title_lose;

    @InjectView(R.id.menu_title_notification)
    ViewGroup menu_title_notification;

    @InjectView(R.id.menu_title_epolice)
    ViewGroup menu_title_epolice;

    @InjectView(R.id.menu_title_linktitle)
    ViewGroup menu_title_linktitle;

    @InjectView(R.id.menu_title_dumb)
    ViewGroup menu_title_dumb;

    @InjectView(R.id.menu_title_999)
    ViewGroup menu_title_999;

    @InjectView(R.id.menu_title_tellist)
    ViewGroup menu_title_tellist;

    public static boolean displayCC = false;

    /**
     * Closes the sliding menu first. If the host is already an instance of activityClass, nothing else
     * happens, so tapping the current screen does not stack a copy. Any host except IndexActivity
     * is finished after the new screen starts, so IndexActivity stays as the one screen beneath
     * every other.
     */
    public void showActivity(Class activityClass) {
        basicActivity.showContent();
        if (basicActivity.getClass() != activityClass) {
            Intent intent = new Intent();
            intent.setClass(getContext(), activityClass);
            getContext().startActivity(intent);
            if (basicActivity.getClass() != IndexActivity.class) {
                basicActivity.finish();
            }
        }
    }

    /**
     * Opens url in WebActivity unless the host is already a WebActivity whose url field equals it.
     * For example, tapping the booking row while WebActivity shows BookingLink does nothing, but
     * tapping a different web row replaces that page. Unlike showActivity, this method finishes
     * the host before starting the new screen, and it does not close the menu, so callers call
     * showContent first. v must be a ViewGroup whose child at index 1 is a TextView, because that
     * text becomes the page title.
     */
    public void showWebActivity(View v, String url) {
        if (basicActivity.getClass() != WebActivity.class || (basicActivity.getClass() == WebActivity.class && !url.equals(basicActivity.url))) {
            if (basicActivity.getClass() != IndexActivity.class) {
                basicActivity.finish();
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", ((TextView) ((ViewGroup) v).getChildAt(1)).getText());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Home never starts a new IndexActivity. On IndexActivity it only closes the menu.
        // Elsewhere it finishes the host so the screen beneath returns, and the helpers above keep
        // that screen as IndexActivity when they did the navigating.
        menu_title_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (basicActivity.getClass() == IndexActivity.class) {
                    basicActivity.showContent();
                } else {
                    getActivity().finish();
                }
            }
        });
        menu_title_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(CamActivity.class);
            }
        });
        menu_title_hzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.HZMLink);
                showWebActivity(v, url);
            }
        });
        menu_title_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.BookingLink);
                showWebActivity(v, url);
            }
        });

        menu_title_servicepoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(MapActivity.class);
            }
        });

        menu_title_sorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.SortInfoLink);
                showWebActivity(v, url);
            }
        });
        // Both sorting rows open the same SortInfoLink page, but each clicked row still supplies
        // its own title text.
        menu_title_sorting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.SortInfoLink);
                showWebActivity(v, url);
            }
        });
        menu_title_smsregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(RegisterIndexActivity.class);
            }
        });
        menu_title_lose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.LoseLink);
                showWebActivity(v, url);
            }
        });

        menu_title_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.Messagelink);
                showWebActivity(v, url);
            }
        });
        menu_title_epolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers two choices. Index 0 hands the video link to any app that can view it via
                // ACTION_VIEW, and index 1 opens the website inside WebActivity. The v passed to
                // showWebActivity is the menu row captured by the enclosing handler, not a dialog
                // view, so the title comes from the epolice row. Cancel has no listener and only
                // dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tel_title)
                        .setItems(new String[]{getString(R.string.e_Police_Youtube),
                                getString(R.string.e_Police_Website)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(getString(R.string.youtube)));
                                    startActivity(intent);
                                } else if (which == 1) {
                                    basicActivity.showContent();
                                    String url = getString(R.string.Websitelink);
                                    showWebActivity(v, url);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancle, null)
                        .show();
            }
        });
        // Shares Websitelink with the second epolice choice. When WebActivity already shows that
        // page from either row, tapping this row only closes the menu.
        menu_title_linktitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.Websitelink);
                showWebActivity(v, url);
            }
        });
        menu_title_dumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an SMS composer addressed to the fixed number with an empty body;
                // ACTION_SENDTO leaves the sending to the user.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+853 6330 9999"));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }
        });
        menu_title_999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer, so no call starts without the user and no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:999"));
                startActivity(intent);
            }
        });
        menu_title_tellist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicActivity.showContent();
                String url = getString(R.string.TelListLink);
                showWebActivity(v, url);
            }
        });
        menu_title_checkrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(FindActivity.class);
            }
        });
        menu_title_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(NewsListActivity.class);
            }
        });
        // Same web-row pattern written as a lambda; clickedView plays the role of v for the title
        // lookup.
        menu_title_register_car_international_plate.setOnClickListener(clickedView -> {
            basicActivity.showContent();
            String url = getString(R.string.link_register_car_international_plate);
            showWebActivity(clickedView, url);
        });

        menu_title_vehicle_move.setOnClickListener(clickedView -> {
            basicActivity.showContent();
            String url = getString(R.string.link_vehicle_move);
            showWebActivity(clickedView, url);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires the host to be a BasicSlidingFragmentActivity; any other host throws
        // ClassCastException here.
        basicActivity = (BasicSlidingFragmentActivity) getActivity();
        // Inflated with no parent, so the root's layout parameters are not resolved against
        // container. The fragment attaches the returned view itself.
        return inflater.inflate(R.layout.index_left, null);
    }
}
