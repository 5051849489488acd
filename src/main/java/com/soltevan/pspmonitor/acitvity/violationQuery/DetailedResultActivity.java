/*
 * Shows the fines found for one query, made either by vehicle type, plate and body number or by
 * two indictment keys, with the query type taken from the launching intent. Once the window
 * attaches, a RefreshThread fetches the ticket list off the main thread and reports through
 * RefreshHandler. The handler shows a full-screen waiting popup, then either an error text or one
 * inflated row per ticket, followed by a count and a total. When there is at least one ticket, a
 * GetQePayStsThread then checks the payment system, and its reply decides how the bottom button
 * looks and what it does. The workers and the handler share the activity's fields, and the
 * button's listener is replaced as the screen moves to a final step, maintenance or in-person
 * handling.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.views.ChoosePaymentDialog;
import com.github.calneto.android.common.LocalizationUtils;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gov.fsm.cpsp.R;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class DetailedResultActivity extends BasicActivity {

	@InjectView(R.id.image_title_left1)
	ImageButton image_title_left1;

	@InjectView(R.id.scrollLayout)
	LinearLayout scrollLayout;

	@InjectView(R.id.count)
	TextView count;
	@InjectView(R.id.sum)
	TextView sum;
	@InjectView(R.id.btn_choose_pay_tickets)
	Button btnChoosePayTickets;

	@InjectView(R.id.typeText)
	TextView typeText;
	@InjectView(R.id.numberText)
	TextView numberText;
	@InjectView(R.id.bodyNumberText)
	TextView bodyNumberText;
	@InjectView(R.id.lbTypeText)
	TextView lbTypeText;
	@InjectView(R.id.lbNumberText)
	TextView lbNumberText;

	@InjectView(R.id.resultText)
	TextView resultText;

	private boolean hasDatas = false;
	private boolean hasError = false;
	private boolean isComeInPersion = false;

	private String type;
	private String numberString;
	private String bodyNumber;
	private String firstKey;
	private String secondKey;
	private String queryType;

	@Inject
	LayoutInflater layoutInflater;

	/**
	 * Width in pixels that each loaded ticket image is scaled to. It is set in onCreate, before
	 * the window attaches and any worker starts.
	 */
	float imageWidth;
	ChoosePaymentDialog choosePaymentDialog;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new worker starts on each attach, so the fetch begins only once the window exists,
		// which the popup shown at rootView needs.
		this.refreshThread = new RefreshThread();
		this.refreshThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.detailedResultActivity = null;
		// Worker threads are only flagged and dropped here. A result that is still in flight is
		// dropped by the handler.
		if (this.refreshThread != null) {
			if (this.refreshThread.isAlive()) {
				this.refreshThread.isRun = false;
				refreshHandler.removeCallbacks(refreshThread);
				refreshThread = null;
			}
		}
		if (this.getQePayStsThread != null) {
			if (this.getQePayStsThread.isAlive()) {
				this.getQePayStsThread.isRun = false;
				refreshHandler.removeCallbacks(getQePayStsThread);
				getQePayStsThread = null;
			}
		}
		dismissPop();
	}

	private void showPop() {
		initPopMenu();
		// The isShowing check means a repeated show request leaves an open popup alone instead of
		// showing it again.
		if (!shelfPop.isShowing()) {
			shelfPop.showAtLocation((View) findViewById(R.id.rootView),
					Gravity.NO_GRAVITY, 0, 0);
		}
	}

	private void dismissPop() {
		// dismissPop goes through initPopMenu, so shelfPop is never null here, even when no popup
		// was ever shown.
		initPopMenu();
		if (shelfPop.isShowing()) {
			shelfPop.dismiss();
		}
	}

	PopupWindow shelfPop = null;

	private void initPopMenu() {
		// The popup is built once and then reused; it fills the screen and is focusable, so it
		// takes key input while the list loads.
		if (shelfPop == null) {
			View menu_view = getLayoutInflater()
					.inflate(R.layout.alert, null);
			shelfPop = new PopupWindow(menu_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			menu_view.setFocusable(true);
			menu_view.setFocusableInTouchMode(true);
			menu_view.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back while the popup is open closes it and also ends the activity; returning
					// false leaves the event unconsumed.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK) {
						shelfPop.dismiss();
						finish();
					}
					return false;
				}
			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.detailedResultActivity = this;
		setContentView(R.layout.detailed_result);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.setBarBack(this);
		ActivityUtils.setBarHome(this);
		choosePaymentDialog = new ChoosePaymentDialog(this);
		this.resultText.setVisibility(View.GONE);
		this.count.setVisibility(View.GONE);
		this.sum.setVisibility(View.GONE);
		// The "queryType" extra must be present, because equals is called on it directly; every
		// later branch compares it with the same literals.
		queryType = this.getIntent().getStringExtra("queryType");
		if (queryType.equals("key_queryticket_carmoto")) {

			this.type = this.getIntent().getStringExtra("type");
			this.numberString = this.getIntent().getStringExtra("number");
			this.bodyNumber = this.getIntent().getStringExtra("bodyNumber");

			// Only "L" shows the car label; any other type, including null, shows the motorcycle
			// label.
			if ("L".equals(type)) {
				this.typeText.setText(getString(R.string.cat));
			} else {
				this.typeText.setText(getString(R.string.moto));
			}
			// toUpperCase is called on number and bodyNumber directly, so both extras are required
			// for plate queries.
			this.numberText.setText(numberString.toUpperCase());
			this.bodyNumberText.setText(bodyNumber.toUpperCase());
		} else {

			// For indictment queries the first label is retitled and firstKey fills that row; the
			// pedestrian variant hides the second row, and the others show secondKey there.
			lbTypeText.setText(getString(R.string.indictment_no));
			firstKey = this.getIntent().getStringExtra("firstKey");
			secondKey = this.getIntent().getStringExtra("secondKey");
			this.typeText.setText(firstKey.toUpperCase());
			if (queryType
					.equals("key_queryticket_indictment_pedestrian")) {
				lbNumberText.setVisibility(View.GONE);
				numberText.setVisibility(View.GONE);
			} else {
				this.numberText.setText(secondKey.toUpperCase());
			}
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen with all_left_right of 10 px gives 1080 - 10 × 6 =
		// 1020 px.
		imageWidth = dm.widthPixels
				- (this.getResources().getDimension(R.dimen.all_left_right)) * 6;
		btnChoosePayTickets.setOnClickListener(view -> {
            if (showLastStep) {
                // 最后一步的操作
                finish();
                return;
            }
            // Every query field is passed through unchanged, so the pay-ticket screen receives the
            // same query whichever type it was.
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("number", numberString);
            intent.putExtra("bodyNumber", bodyNumber);
            intent.putExtra("firstKey", firstKey);
            intent.putExtra("secondKey", secondKey);
            intent.putExtra("queryType", queryType);
            intent.setClass(DetailedResultActivity.this, ChoosePayTicketActivity.class);
            startActivity(intent);
        });

		// The button starts disabled. It becomes clickable on an error, when every row has a
		// message, or on a payment-system reply.
		btnChoosePayTickets
				.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
		btnChoosePayTickets.setClickable(false);
		System.out.println("on create finish");

	}

	/**
	 * 显示最后一步的操作
	 */
	private void showLastStep() {
		// Sets the flag read by the first listener, then replaces that listener with one that
		// opens the car-type screen and finishes.
		showLastStep = true;
		btnChoosePayTickets.setClickable(true);
		btnChoosePayTickets
				.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
		btnChoosePayTickets.setText(getString(R.string.last_step));
		btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityUtils.gotoCarTypeActivity(DetailedResultActivity.this);
				finish();
			}
		});
	}

	/**
	 * 显示系统维护中
	 */
	private void showSystemRemain() {
		// Unlike showLastStep, this leaves the showLastStep flag false; the button still leads to
		// the car-type screen rather than to payment.
		btnChoosePayTickets.setClickable(true);
		btnChoosePayTickets.setBackgroundResource(R.drawable.btn_come_in_persion);
		btnChoosePayTickets.setText(getString(R.string.system_remain));
		btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityUtils.gotoCarTypeActivity(DetailedResultActivity.this);
				finish();
			}
		});
	}

	/**
	 * 显示来店办理
	 */
	private void showToDealComeInPersion() {
		// Marks the in-person state so that a later status check does not restyle the button. It
		// also sets the final-step flag.
		isComeInPersion = true;
		showLastStep = true;
		btnChoosePayTickets.setClickable(true);
		btnChoosePayTickets.setBackgroundResource(R.drawable.btn_come_in_persion);
		btnChoosePayTickets.setText(getString(R.string.query_pay_detail));
		btnChoosePayTickets.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocalizationUtils.ep(12, 22));
		btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the query_pay_detail_url string with whatever app handles a VIEW intent
				// for it, and this screen stays open.
				String url = getString(R.string.query_pay_detail_url);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取Qe系统 状态，如果没有了，就提示马上这里办理
	 *
	 */
	public class GetQePayStsThread extends Thread {
		public boolean isRun = true;

		@Override
		public void run() {
			try {
				boolean qePaySys = DataUtils.getQePaySys();
				// The what value of 1 lets the handler route this reply apart from RefreshThread
				// messages, whose what stays 0; arg1 999 matches none of the other branches.
				Message msg = refreshHandler.obtainMessage(1);
				msg.obj = qePaySys;
				msg.arg1 = 999;
				msg.sendToTarget();
			} catch (Exception e) {
				// On failure no message is sent, so the button keeps whatever state the list
				// branch left it in.
				e.printStackTrace();
			}
		}
	}

	GetQePayStsThread getQePayStsThread = null;

	public class RefreshThread extends Thread {

		public boolean isRun = true;

		@Override
		public void run() {
			Map data;
			try {

				Message msg = new Message();
				// Asks the handler to show the waiting popup before the fetch starts.
				msg.arg1 = -2;
				refreshHandler.sendMessage(msg);
				if (queryType.equals("key_queryticket_carmoto")) {
					// The selected car's HZMBTYPE is passed when GlobalStore holds one; otherwise
					// null goes in its place.
					if (GlobalStore.getInstance().curChooseCarInfo != null) {
						data = DataUtils.getQTicketListUrl(numberString,
								bodyNumber, type, GlobalStore.getInstance().curChooseCarInfo.getHZMBTYPE());
					} else {
						data = DataUtils.getQTicketListUrl(numberString,
								bodyNumber, type, null);
					}

				} else {
					data = DataUtils.getQPayTicketUrl(firstKey, secondKey,
							true);
				}

				String action = (String) data.get("action");
				Message msg1 = new Message();
				// The map's "action" string becomes arg1 and picks the handler branch: "0" means
				// an error and "1" means a list. A missing or non-numeric action throws here and
				// falls into the catch, as does any exception from the fetch.
				msg1.arg1 = Integer.valueOf(action);
				msg1.obj = data;
				refreshHandler.sendMessage(msg1);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// An arg1 of -1 tells the handler the fetch failed, so it shows the online notice
				// and then the final step.
				msg.arg1 = -1;
				refreshHandler.sendMessage(msg);
			}

		}
	}

	RefreshThread refreshThread = null;
	RefreshHandler refreshHandler = new RefreshHandler();
	/**
	 * Set only by showLastStep and showToDealComeInPersion, and read by the first click listener.
	 */
	private boolean showLastStep = false;
	/**
	 * Counts the rows in the current list that carried a non-empty Msg; it is compared with the
	 * list size to choose in-person handling.
	 */
	private int msgCount = 0;

	public class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// What a worker sent arrives after the screen is gone: nothing is shown then.
			if (isDestroyed()) return;

			// This is the payment-system reply. When online and GlobalStore's curQePaystsBean
			// reports rs, the button becomes the pay button; when online without that, it shows
			// maintenance. An offline reply changes nothing, and the in-person state is never
			// restyled.
			if (msg.what == 1) {
				boolean sys = (boolean) msg.obj;
				if (sys) {// 在线
					if (GlobalStore.getInstance().curQePaystsBean != null &&
							GlobalStore.getInstance().curQePaystsBean.isRs()) {
						if (!isComeInPersion) {
							btnChoosePayTickets.setClickable(true);
							btnChoosePayTickets
									.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
						}
					} else if (!isComeInPersion) {
						showSystemRemain();
					}
				}

				return;
			}

			if (msg.arg1 == -2) {
				showPop();
				return;
			}
			if (msg.arg1 == -1) {
				hasError = true;
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(getString(R.string.PleaseOnline));

				dismissPop();
				showLastStep();

			} else if (msg.arg1 == 0) {

				// The errorMsg code picks a specific string: "7", for example, gives error_msg_7,
				// while any code not listed, including null, keeps the generic error_msg.
				Map datas = (Map) msg.obj;
				String errorMsg = (String) datas.get("errorMsg");
				String error = getString(R.string.error_msg);
				hasError = true;
				if ("7".equals(errorMsg)) {
					error = getString(R.string.error_msg_7);
				} else if ("8".equals(errorMsg)) {
					error = getString(R.string.error_msg_8);
				} else if ("9".equals(errorMsg)) {
					error = getString(R.string.error_msg_9);
				} else if ("-1".equals(errorMsg)) {
					error = getString(R.string.error_msg_f1);
				} else if ("10".equals(errorMsg)) {
					error = getString(R.string.error_msg_10);
				} else if ("rs2".equals(errorMsg)) {
					error = getString(R.string.errmsg_indictment_key2_rs_m2);
				}

				resultText.setVisibility(View.VISIBLE);
				resultText.setText(error);

				dismissPop();
				showLastStep();

			} else if (msg.arg1 == 1) {
				Map datas = (Map) msg.obj;
				List<Map<String, String>> list = (List<Map<String, String>>) datas
						.get("list");
				float dueSum = 0f;
				// Reset so that the count reflects only this list.
				msgCount = 0;
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> rowData = list.get(i);
					String num = null, id = null, li = null, ta = null, tp = null, rc = null, rp = null, lc = null, lp = null, p1 = null, p2 = null, ip = null, msg_content = null, msgP = null;
					String typeString = "";
					num = rowData.get("No");
					id = rowData.get("Id");
					lc = rowData.get("Lc");
					lp = rowData.get("Lp");
					li = rowData.get("Li");
					ta = rowData.get("Ta");
					tp = rowData.get("Tp");
					rc = rowData.get("Rc");
					rp = rowData.get("Rp");
					p1 = rowData.get("P1");
					p2 = rowData.get("P2");
					ip = rowData.get("Ip");
					msg_content = rowData.get("Msg");
					msgP = rowData.get("MsgP");
					// A tp of "2" or "3" sets the type suffix, and any other value leaves it
					// empty; "3" also selects title6 instead of title3.
					if ("2".equals(tp)) {
						typeString = getString(R.string.Tp2);
					} else if ("3".equals(tp)) {
						typeString = getString(R.string.Tp1);
					}
					String rowTitle;
					if ("3".equals(tp)) {
						rowTitle = getString(R.string.result_row_title6);
					} else {
						rowTitle = getString(R.string.result_row_title3);
					}

					// An amount that does not parse, such as null, adds nothing, but its row is
					// still shown. For example, Ta values "100" and "50.5" give 150.5.
					try {
						dueSum += Float.valueOf(ta);
					} catch (Exception e) {
					}

					View resultView = layoutInflater.inflate(
							R.layout.detailed_result_row, null);

					TextView lableText = resultView
							.findViewById(R.id.lable);
					TextView contentText = resultView
							.findViewById(R.id.content);
					TextView titleText = resultView
							.findViewById(R.id.title);
					TextView dateText = resultView
							.findViewById(R.id.date);
					TextView noText = resultView.findViewById(R.id.no);
					TextView indexText = resultView.findViewById(R.id.index);
					TextView rmbText = resultView.findViewById(R.id.rmb);
					TextView addressText = resultView
							.findViewById(R.id.address);
					TextView p1Text = resultView.findViewById(R.id.p1);
					TextView p2Text = resultView.findViewById(R.id.p2);
					Button imgButton = resultView.findViewById(R.id.btnIMG);

					ImageView ivIMG = resultView
							.findViewById(R.id.ivIMG);

					LinearLayout ll_msg = resultView
							.findViewById(R.id.ll_msg);
					TextView tv_msg = resultView
							.findViewById(R.id.tv_msg);

					String contentString = LocalizationUtils.ep(lc, lp);
					String address = LocalizationUtils.ep(rc, rp);
					String msgContent = LocalizationUtils.ep(msg_content, msgP);
					// P1 is shown only when it equals "1"; null or any other value hides it. P2
					// and the image button are always hidden.
					if (p1 == null) {
						p1Text.setVisibility(View.GONE);
					} else {
						p1Text.setVisibility(View.VISIBLE);
						if ("1".equals(p1)) {
							p1Text.setVisibility(View.VISIBLE);
						} else {
							p1Text.setVisibility(View.GONE);
						}
					}
					p2Text.setVisibility(View.GONE);
					imgButton.setVisibility(View.GONE);
					if ("1".equals(ip)) {
						ivIMG.setVisibility(View.VISIBLE);
						// For plate queries the URL is built from the row's No with the plate,
						// body number and type. Other queries use firstKey, an empty string,
						// secondKey and queryType, so every row gets the same URL.
						String url = DataUtils.getTicketIMG(num, numberString,
								bodyNumber, type);
						if (!queryType.equals("key_queryticket_carmoto")) {
							url = DataUtils.getTicketIMG(firstKey, "",
									secondKey, queryType);
						}
						ImageLoader.getInstance().displayImage(url, ivIMG,
								Application.options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
																 View view) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										ImageView imageView = (ImageView) view;

										// Scales the image to imageWidth and keeps its aspect
										// ratio: with imageWidth 1020 and a 500 × 250 bitmap,
										// height = 1020 / 500 × 250 = 510.
										if (loadedImage != null) {
											imageView.getLayoutParams().width = (int) imageWidth;
											imageView.getLayoutParams().height = (int) ((imageWidth / loadedImage
													.getWidth()) * loadedImage
													.getHeight());
											imageView.setVisibility(View.VISIBLE);
										}
									}
								});
					}

					// A null or empty Msg leaves the message block as the row layout defines it
					// and is not counted.
					if (msg_content != null && msg_content.length() != 0) {
						msgCount++;
						ll_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(msgContent);
					}

					addressText.setText(address);
					lableText.setText(rowTitle);
					rmbText.setText("MOP $" + ta);
					// i + 1 is worked out before the string concatenation, so the first row shows
					// "1".
					indexText.setText(i + 1 + "");
					noText.setText(num + "   " + typeString);
					dateText.setText(id);
					titleText.setText(li);
					contentText.setText(contentString);
					scrollLayout.addView(resultView);
				}
				count.setVisibility(View.VISIBLE);
				count.setText(list.size() + "");
				sum.setVisibility(View.VISIBLE);
				// String.valueOf on the float sum prints values such as "MOP $150.5" or "MOP
				// $200.0".
				sum.setText("MOP $" + String.valueOf(dueSum));
				//没有数据，直接自行办理

				if (list.size() == 0) {
					resultText.setVisibility(View.VISIBLE);
					resultText.setText(getString(R.string.please_deal_yourself));
				} else {
					// When every row has a message, in-person handling is set before the check
					// starts, so the payment reply leaves the button as it is.
					if (list.size() == msgCount) {
						showToDealComeInPersion();
					}
					hasDatas = true;
					getQePayStsThread = new GetQePayStsThread();
					getQePayStsThread.start();
				}
				dismissPop();
			}
		}

	}
}
