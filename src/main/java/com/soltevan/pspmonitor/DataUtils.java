/*
 * Talks to one remote service in two styles and turns its JSON replies into lists, maps, beans or
 * callback calls. The form-post methods wrap a Tag, ID, Enc and Body object into a "request" field
 * sent to BASIC_URL through NetUtil, each from inside a Runnable given to ThreadUtils.execute, and
 * report through a HandleResultCallback. The GET methods fill the #Body# placeholder of a URL
 * template, mostly with CodingUtils.encode output stripped of line breaks, pass the URL through
 * toJsonParam and fetch it with CodeUtils.getUrl. Templates carrying #ANDROID_ID# only hold a real
 * ID after updateAndroidDeviceId has rewritten them, so it must be called first. Most replies are
 * read in the same order: Re must be "0", Body is decoded when Enc is true, Rs must contain
 * "true", then the Rt rows are read; map-returning methods put the outcome under "action", with
 * "0" meaning no result. A few methods also write what they read into the GlobalStore singleton.
 */
package com.soltevan.pspmonitor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bj.exception.DownloadException;
import com.bj.json.JsonUtils;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.soltevan.pspmonitor.beans.Item;
import com.soltevan.pspmonitor.beans.ItemCategory;
import com.soltevan.pspmonitor.beans.requestBeans.RqQGetTxIdBean;
import com.soltevan.pspmonitor.beans.requestBeans.RqTicketBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpQePayStsBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpRepeatCarInfoBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.ConstValue;
import com.soltevan.pspmonitor.utils.NetUtil;
import com.soltevan.pspmonitor.utils.NetWorkUtils;
import com.soltevan.pspmonitor.utils.SPUtils;
import com.soltevan.pspmonitor.utils.ThreadUtils;
import com.soltevan.pspmonitor.utils.Utils;
import com.soltevan.pspmonitor.utils.impl.HandleRequestCallBack;
import com.soltevan.pspmonitor.utils.impl.HandleResultCallback;
import com.soltevan.pspmonitor.utils.impl.SimpleHandleResultCallback;

import gov.fsm.cpsp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DataUtils {

	public static final String TAG = "DataUtils";

	/**
	 * Both timeouts are passed to each CodeUtils.getUrl call in this class, in whatever unit
	 * CodeUtils.getUrl expects.
	 */
	public static final int connectionTimeout = 10000;
	public static final int readTimeout = 10000;

	/**
	 * Target of the form posts: submitItem, both getItemProgress methods, getItemCategory and
	 * sendSMS send their request JSON here as the single form field "request".
	 */
	static String BASIC_URL = "https://www.service-host.example/AppsServices/defaultcss.aspx";

	/**
	 * Template for a GET whose query holds a literal request JSON. #ANDROID_ID# is filled once by
	 * updateAndroidDeviceId and #Body# on each send; the braces and quotes stay raw until
	 * toJsonParam encodes the request value. The other templates of this shape follow the same
	 * rules.
	 */
	static String LopenUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"Lopen\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";

	static String installLogUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"Linstall\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String lGpsUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"LGps\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String qDupTxUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qDupTx\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String qGetTxIDUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qGetTxID\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	
	/**
	 * The ID and Body are fixed text with no placeholders, so neither updateAndroidDeviceId nor
	 * any body filling changes this URL.
	 */
	static String qMapUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qMap\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"FFu9=wLCxCoZwDo8\"}";
	static String qPayTicketsUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qPayTickets\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	/**
	 * Only the ID is a placeholder here; the Body is fixed, so after updateAndroidDeviceId this
	 * URL is fetched as it stands by _getQPortOTime, and qPortStatusUrl below likewise by
	 * getQPortStatus.
	 */
	static String qPortOTimeUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qPortOTime\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"FqzCnORu=0KCTWS8tDo8\"}";
	static String qPortStatusUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qPortStatus4\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"FqzCnORu=0KCTWS8tDo8\"}";
	/**
	 * A plain query string rather than a request JSON: getTicketIMG fills its four placeholders,
	 * and toJsonParam would return it unchanged because it contains no "request=".
	 */
	static String qTicketIMGUrl = "https://www.service-host.example/webticket/ShowImage.aspx?PhotoID=#PhotoID#&m=#m#&k=#k#&c=#c#";
	static String qTicketList = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qTicketList2\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String qTicketUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qTicket\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String qVehicleUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qVehicle\",\"ID\":\"#ANDROID_ID#\",\"Enc\":true,\"Body\":\"#Body#\"}";
	/**
	 * Enc is false in this template; getQePaySys fills #Body# with the URI-encoded text "{}"
	 * instead of CodingUtils.encode output.
	 */
	static String qePayStsUrl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qePaySts\",\"ID\":\"#ANDROID_ID#\",\"Enc\":false,\"Body\":\"#Body#\"}";
 
	/**
	 * saveClient appends "?p=1" and then one "&key=value" pair per registration field to this
	 * address.
	 */
	private static String PUSH_URL = "https://www.service-host.example/pspappsservices/saveClient.aspx";

	/**
	 * These three carry a fixed ID word instead of #ANDROID_ID#, so updateAndroidDeviceId does not
	 * touch them; getNews, getNewsDetail and registerCat fill only #Body#.
	 */
	static String qpspnews = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qpspnews\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String qpspnewsdtl = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qpspnewsdtl\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"#Body#\"}";
	static String qsms = "https://www.service-host.example/pspappsservices/default.aspx?request={\"Tag\":\"qsms\",\"ID\":\"Tocken\",\"Enc\":true,\"Body\":\"#Body#\"}";
	/**
	 * Fetched without toJsonParam by getVersion, which expects its text to be JSON with a Data
	 * object.
	 */
	static String versionUrl = "https://www.service-host.example/pspappsservices/version_android.txt";

	/**
	 * Reads the file with one read call into a buffer sized by available(), encodes the bytes with
	 * Base64.DEFAULT and returns the text without line breaks. A failure to open or read is
	 * printed and gives null; once opened, the stream is closed in the finally block.
	 */
	public static String imageToBase64(File file) {
		String result = null;
		InputStream inputStream = null;
		// 读取图片字节数组
		try {
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			// 将图片字节数组转换为base64
			result = Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (result != null) {
			// Base64.DEFAULT wraps its output every 76 characters; removing CR and LF leaves one
			// line that can sit inside the JSON Img value of submitItem's S03 requests.
			result = result.replaceAll("\r|\n", "");// 去除回车键
		}
		return result;
	}
	
	/**
	 * Sends the item as an S01 post and, when it is accepted, uploads each image as an S03 post
	 * tied to it by FID. The FID comes from the reply's Body, which is itself JSON text and so is
	 * parsed a second time. images must not be null; an empty list means no S03 posts. Each run
	 * ends in onFinally, after onSuccess with the FID, onFail with the raw reply when Re is not
	 * "0", or onCatchException when the S01 post or its parsing throws.
	 */
	public static void submitItem(String json, List<File> images, HandleResultCallback callback) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject request = new JSONObject();
				request.put("Tag", "S01");
				request.put("ID", "TEST");
				request.put("Enc", false);
				request.put("Body", json);
				Map<String, String> conditions = new HashMap<String, String>();
				conditions.put("request", request.toJSONString());
				try {
					String result = NetUtil.getInstance().syncPostForm(BASIC_URL, conditions);
					JSONObject jsonObject = JSONObject.parseObject(result);
					if("0".equals(jsonObject.getString("Re"))) {
						String FID = JSONObject.parseObject(jsonObject.getString("Body")).getString("FID");
						// With no images the item is reported at once, skipping the upload loop.
						if(images.size() == 0) {
							callback.onSuccess(FID, jsonObject);
							return;
						}
						for (int i = 0; i < images.size(); i++) {
							File imgFile = images.get(i);
							// Files that no longer exist are skipped silently, and an error on one
							// image is printed and does not stop the rest, so onSuccess follows
							// even when some or all uploads failed.
							if(imgFile.exists()) {
								try {
									String base64 = DataUtils.imageToBase64(imgFile);
									JSONObject imageBody = new JSONObject();
									imageBody.put("FID", FID);
									imageBody.put("Img", base64);
									JSONObject imageRequest = new JSONObject();
									imageRequest.put("Tag", "S03");
									imageRequest.put("ID", "TEST");
									imageRequest.put("Enc", false);
									imageRequest.put("Body", imageBody.toJSONString());
									Map<String, String> imageConditions = new HashMap<String, String>();
									imageConditions.put("request", imageRequest.toJSONString());
									// The S03 reply is discarded; only an exception from this post
									// is noticed, and the per-image catch absorbs it.
									NetUtil.getInstance().syncPostForm(BASIC_URL, imageConditions);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						callback.onSuccess(FID, jsonObject);
					}else {
						callback.onFail(result, jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onCatchException(e);
				} finally {
					callback.onFinally();
				}
			}
		});
	}

	/**
	 * Looks up items by FID with a Q01 post. The request JSON is built on the calling thread, and
	 * the Runnable hands the caller's callback to NetUtil.handleResuleWithException together with
	 * the parser below for the reply text.
	 */
	public static void getItemProgressByNo(String no, HandleResultCallback callback) {
		JSONObject body = new JSONObject();
		body.put("FID", no);
		JSONObject json = new JSONObject();
		json.put("Tag", "Q01");
		json.put("ID", "TEST");
		json.put("Enc", false);
		json.put("Body", body.toJSONString());
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				Map conditions = new HashMap();
				// Unlike the other posts, the value stored is the JSONObject itself rather than
				// its toJSONString() text, in a raw Map; how it is written into the form is left
				// to NetUtil.
				conditions.put("request", json);
				NetUtil.getInstance().handleResuleWithException(BASIC_URL, conditions, callback,
						new HandleRequestCallBack() {
							@Override
							public Object requestSuccess(String result) throws JSONException {
								List<Item> items = new ArrayList<Item>();
								org.json.JSONObject lOrgJsonObject = new org.json.JSONObject(result);
								String lBody = lOrgJsonObject.getString("Body");
								lOrgJsonObject = new org.json.JSONObject(lBody);
								JSONArray rt = lOrgJsonObject.getJSONArray("Rt");
								// An empty Rt yields an empty list; a missing Rt has already made
								// getJSONArray throw JSONException.
								if (rt != null && rt.length() > 0) {
									for (int i = 0; i < rt.length(); i++) {
										Item item = new Item();
										org.json.JSONObject row = (org.json.JSONObject) rt.get(i);
										item.setFID(row.getString("FID"));
										item.setNa(row.getString("Na"));
										item.setLg(row.getString("Lg"));
										item.setCd(row.getString("Cd"));
										item.setTx(row.getString("Tx"));
										item.setRp(row.getString("Rp"));
										item.setHd(row.getString("Hd"));
										item.setStC(row.getString("StC"));
										item.setStP(row.getString("StP"));
										items.add(item);
									}
								}
								return items;
							}
						});
			}
		});

	}

	/**
	 * C01 first sends the phone number with the verification code. Q02 then asks for the items of
	 * that phone number, only when C01 answers Re "0"; another Re goes to onFail with the raw reply.
	 * If either reply is not JSON, or a row lacks a key, onCatchException is
	 * called instead of onSuccess. onFinally always runs.
	 */
	public static void getItemProgressByMobile(String phoneNumber, String vc, HandleResultCallback callback) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject checkBody = new JSONObject();
				checkBody.put("Ph", phoneNumber);
				checkBody.put("Vc", vc);
				JSONObject checkRequest = new JSONObject();
				checkRequest.put("Tag", "C01");
				checkRequest.put("ID", "TEST");
				checkRequest.put("Enc", false);
				checkRequest.put("Body", checkBody.toJSONString());
				Map<String, String> checkConditions = new HashMap<String, String>();
				checkConditions.put("request", checkRequest.toJSONString());
				try {
					// The check must succeed before Q02 is sent; any Re other than "0" ends the
					// method here with the raw check reply.
					String checkResult = NetUtil.getInstance().syncPostForm(BASIC_URL, checkConditions);
					JSONObject checkReply = JSONObject.parseObject(checkResult);
					if (!"0".equals(checkReply.getString("Re"))) {
						callback.onFail(checkResult, checkReply);
						return;
					}
					JSONObject queryBody = new JSONObject();
					queryBody.put("Ph", phoneNumber);
					JSONObject queryRequest = new JSONObject();
					queryRequest.put("Tag", "Q02");
					queryRequest.put("ID", "TEST");
					queryRequest.put("Enc", false);
					queryRequest.put("Body", queryBody.toJSONString());
					Map<String, String> conditions = new HashMap<String, String>();
					conditions.put("request", queryRequest.toJSONString());
					// Q02 carries only Ph, and its Re is not examined, so the reply is used as
					// long as its Body parses into rows.
					String result = NetUtil.getInstance().syncPostForm(BASIC_URL, conditions);
					List<Item> items = new ArrayList<Item>();
					org.json.JSONObject lOrgJsonObject = new org.json.JSONObject(result);
					String lBody = lOrgJsonObject.getString("Body");
					lOrgJsonObject = new org.json.JSONObject(lBody);
					JSONArray rt = lOrgJsonObject.getJSONArray("Rt");
					if (rt != null && rt.length() > 0) {
						for (int i = 0; i < rt.length(); i++) {
							Item item = new Item();
							org.json.JSONObject row = (org.json.JSONObject) rt.get(i);
							item.setFID(row.getString("FID"));
							item.setNa(row.getString("Na"));
							item.setLg(row.getString("Lg"));
							item.setCd(row.getString("Cd"));
							item.setTx(row.getString("Tx"));
							item.setRp(row.getString("Rp"));
							item.setHd(row.getString("Hd"));
							item.setStC(row.getString("StC"));
							item.setStP(row.getString("StP"));
							items.add(item);
						}
					}
					// Here onSuccess receives the raw Q02 reply text and the Item list, while
					// submitItem passes an FID and a parsed JSONObject; the type of the second
					// argument depends on which method called.
					callback.onSuccess(result, items);
				} catch (Exception e) {
					callback.onCatchException(e);
				} finally {
					callback.onFinally();
				}
			}
		});
	}

	/**
	 * Asks for the category list with a G03 post whose Body is the empty string, and turns each Rt
	 * row of the reply's Body JSON into an ItemCategory. Every row needs the six keys Id, Lv, Up,
	 * Ac, Ch and Pt; otherwise parsing follows getItemProgressByNo.
	 */
	public static void getItemCategory(HandleResultCallback callback) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				json.put("Tag", "G03");
				json.put("ID", "TEST");
				json.put("Enc", false);
				json.put("Body", "");
				Map<String, String> conditions = new HashMap<String, String>();
				conditions.put("request", json.toJSONString());
				NetUtil.getInstance().handleResuleWithException(BASIC_URL, conditions, callback,
						new HandleRequestCallBack() {

							@Override
							public Object requestSuccess(String result) throws JSONException {
								List<ItemCategory> items = new ArrayList<ItemCategory>();
								org.json.JSONObject lOrgJsonObject = new org.json.JSONObject(result);
								String lBody = lOrgJsonObject.getString("Body");
								lOrgJsonObject = new org.json.JSONObject(lBody);
								JSONArray rt = lOrgJsonObject.getJSONArray("Rt");
								if (rt != null && rt.length() > 0) {
									for (int i = 0; i < rt.length(); i++) {
										ItemCategory item = new ItemCategory();
										org.json.JSONObject row = (org.json.JSONObject) rt.get(i);
										item.setId(row.getString("Id"));
										item.setLv(row.getString("Lv"));
										item.setUp(row.getString("Up"));
										item.setAc(row.getString("Ac"));
										item.setCh(row.getString("Ch"));
										item.setPt(row.getString("Pt"));
										items.add(item);
									}
								}
								return items;
							}
						});
			}
		});

	}

	/**
	 * Sends a C02 post with the phone number as Ph. Passing null as the HandleRequestCallBack
	 * means no parser is supplied here; whatever reaches the callback is decided inside NetUtil.
	 */
	public static void sendSMS(String phoneNumber, HandleResultCallback callback) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				json.put("Ph", phoneNumber);
				JSONObject json2 = new JSONObject();
				json2.put("Tag", "C02");
				json2.put("ID", "TEST");
				json2.put("Enc", false);
				json2.put("Body", json.toJSONString());
				Map<String, String> conditions = new HashMap<String, String>();
				conditions.put("request", json2.toJSONString());
				NetUtil.getInstance().handleResuleWithException(BASIC_URL, conditions, callback, null);
			}
		});
	}

	/**
	 * Registers the device for push messages with a GET to PUSH_URL whose query carries app,
	 * device, push, language and version fields. The stored CPSP_TOKEN is sent as both
	 * device_token and device_id. The reply goes to a SimpleHandleResultCallback built with null
	 * and a null parser, so nothing comes back to the caller.
	 */
	public static void saveClient() {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				String token = SPUtils.getString("CPSP_TOKEN");
				if (TextUtils.isEmpty(token)) {
					// 如果token为空不调用注册接口
					return;
				}

				// Sent as app_version exactly as written; it is not read from the installed
				// package.
				int version = 49;
				String status = Utils.getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE)
						.getString("pushenable", "");
				String language = Utils.getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE)
						.getString("setLanguage", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("app_id", "cpsp");
				map.put("client_type", "android");
				map.put("device_token", token);
				map.put("device_id", token);
				// Only the exact stored value "disabled" turns push off: "disabled" gives "0",
				// while an empty, missing or any other value gives "1".
				map.put("open_push", "disabled".equals(status) ? "0" : "1");
				// Likewise "pt" passes through and every other value, including the empty default,
				// becomes "zh_TW".
				map.put("language", "pt".equals(language) ? "pt" : "zh_TW");
				map.put("client_version", Build.VERSION.RELEASE);
				map.put("app_version", String.valueOf(version));
				// The three build values are joined with single spaces; URLEncoder later turns
				// each space into "+".
				map.put("client_brand", Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL);

				// Starting with p=1 lets each following pair begin with "&". The entries come from
				// a HashMap, so their order in the URL is not fixed.
				StringBuffer url = new StringBuffer(PUSH_URL + "?" + "p=1");
				Set<Map.Entry<String, String>> set = map.entrySet();
				for (Map.Entry<String, String> entry : set) {

					String key = entry.getKey();
					String value = entry.getValue();

					try {
						// Only values are encoded; keys are appended as written. UTF-8 is a
						// charset every Java platform must support, so this catch only satisfies
						// the checked exception.
						url.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// No conditions map is passed, so the whole request is this URL.
				NetUtil.getInstance().handleResuleWithException(url.toString(), null, new SimpleHandleResultCallback( null), null);
			}
		});
	}

	/**
	 * Fetches one news item's detail rows for a language. The body is built by string
	 * concatenation with newsNo unquoted, so newsNo "12" and language "pt" give
	 * {"Lg":"pt","Id":12}, and newsNo must be numeric text for valid JSON. A non-zero Re returns
	 * null; every exception, including a missing row key, is wrapped in DownloadException.
	 */
	public static List<NewsDetail> getNewsDetail(String newsNo, String language) throws DownloadException {
		String paramBody = "{\"Lg\":\"" + language + "\",\"Id\":" + newsNo + "}";
		try {
			Log.d(TAG, "paramBody=" + paramBody);
			// The encoded body has its line breaks removed and goes through
			// CodeUtils.encodeURIComponent before it replaces #Body#; toJsonParam then encodes the
			// whole request value of the URL.
			paramBody = CodingUtils.encode(paramBody);
			paramBody = paramBody.replaceAll("\r|\n", "");// 去除回车键
			String url = qpspnewsdtl.replace("#Body#",
					CodeUtils.encodeURIComponent(paramBody));
			Log.d(TAG, "url=" + url);
			String json = CodeUtils.getUrl(toJsonParam(url), connectionTimeout, readTimeout);
			Log.d(TAG, "json=" + json);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			// getInt requires Re to be present and numeric; otherwise the JSONException is wrapped
			// below.
			int returnCode = jsonOb.getInt("Re");
			if (returnCode == 0) {
				String body = (String) jsonOb.get("Body");
				// The Body is passed to CodingUtils.decode without reading the reply's Enc flag.
				jsonOb = new org.json.JSONObject(CodingUtils.decode(body));
				JSONArray jsonArray = jsonOb.getJSONArray("Rt");
				List<NewsDetail> newsList = new ArrayList<NewsDetail>();
				Log.d(TAG, "JSONArray=" + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject row = jsonArray.getJSONObject(i);
					NewsDetail n = new NewsDetail();
					n.Ti = row.getString("Ti");
					n.Me = row.getString("Me");
					n.Ty = row.getString("Ty");
					n.Tx = row.getString("Tx");
					n.Im = row.getString("Im");
					newsList.add(n);
				}
				return newsList;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}

	/**
	 * Fetches the news list between start and end for a language, with the same encoding, Re
	 * check, decoding and error handling as getNewsDetail. Here the Lg key is written without
	 * quotes: start 1, end 10 and language "zh" give {Lg:"zh","Sn":1,"En":10}. Every Rt row must
	 * supply Id, Tp, Ti, Me, Pt and Im.
	 */
	public static List<News> getNews(int start, int end, String language) throws DownloadException {
		String paramBody = "{Lg:\"" + language + "\",\"Sn\":" + start + ",\"En\":" + end + "}";
		try {
			Log.d(TAG, "paramBody=" + paramBody);
			paramBody = CodingUtils.encode(paramBody);
			paramBody = paramBody.replaceAll("\r|\n", "");// 去除回车键
			String url = qpspnews.replace("#Body#",
					CodeUtils.encodeURIComponent(paramBody));
			Log.d(TAG, "url=" + url);
			String json = CodeUtils.getUrl(toJsonParam(url), connectionTimeout, readTimeout);
			Log.d(TAG, "json=" + json);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			int returnCode = jsonOb.getInt("Re");
			if (returnCode == 0) {
				String body = (String) jsonOb.get("Body");
				jsonOb = new org.json.JSONObject(CodingUtils.decode(body));
				JSONArray jsonArray = jsonOb.getJSONArray("Rt");
				List<News> newsList = new ArrayList<News>();
				Log.d(TAG, "JSONArray=" + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					org.json.JSONObject row = jsonArray.getJSONObject(i);
					News n = new News();
					n.Id = row.getString("Id");
					n.Tp = row.getString("Tp");
					n.Ti = row.getString("Ti");
					n.Me = row.getString("Me");
					n.Pt = row.getString("Pt");
					n.Im = row.getString("Im");
					newsList.add(n);
				}
				return newsList;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}
	
	/**
	 * Pairs the numeric Re code of a registration reply with the localized message registerCat
	 * chose for it.
	 */
	public static class RegisterResponse{
		public int re;
		public String ms;
		
		public RegisterResponse(final int re, final String ms) {
			this.re = re;
			this.ms = ms;
		}
	}

	/**
	 * Sends the seven registration values as one qsms request and turns the Re code into a
	 * RegisterResponse. The JSON body is written by string concatenation, with keys Cl, Ma, Mk,
	 * Pn, Na, Id and Lg in that order and each value quoted. Re 0 gives the register_ok text and
	 * any other code gets a message from resources. Download and parse failures, including a
	 * missing Re, are wrapped in DownloadException.
	 */
	public static RegisterResponse registerCat(final Context context, String cl, String ma, String mk, String pn, String na, String id, String lg)
			throws DownloadException {
		String enStr = "{\"Cl\":\"" + cl + "\",\"Ma\":\"" + ma + "\", \"Mk\":\"" + mk + "\", \"Pn\":\"" + pn
				+ "\",\"Na\":\"" + na + "\",\"Id\":\"" + id + "\",\"Lg\":\"" + lg + "\"}";
		try {
			Log.d(TAG, "paramBody=" + enStr);
			enStr = CodingUtils.encode(enStr);
			enStr = enStr.replaceAll("\r|\n", "");// 去除回车键
			String url = qsms.replace("#Body#",
					CodeUtils.encodeURIComponent(enStr));
			Log.d(TAG, "url=" + url);
			String json = CodeUtils.getUrl(toJsonParam(url), connectionTimeout, readTimeout);
			Log.d(TAG, "json=" + json);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			int returnCode = jsonOb.getInt("Re");
			if (returnCode == 0) {
				return new RegisterResponse(returnCode, context.getString(R.string.register_ok));
			} else {
				// 没有对应错误码的文字时使用通用错误信息
				final int msId = CodeUtils.getStringIdentifier(context,"rerrormsg_"+String.valueOf(returnCode).replace("-", "_"));
				// An identifier of 0 is taken as no such resource and selects R.string.rerrormsg.
				final String ms = context.getString(msId == 0 ? R.string.rerrormsg : msId);
				return new RegisterResponse(returnCode, ms);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}

	/**
	 * Reads map markers from the URL stored in the maplink string resource. The reply's top-level
	 * Body must already be an array; no Re check and no decoding happen here. Each row needs all
	 * twelve fields, with La and Lo read as doubles; a missing or mistyped field, or a failed
	 * download, becomes a DownloadException.
	 */
	public static List<MarkInfo> getMarkInfo(Context context) throws DownloadException {
		try {
			String json = CodeUtils.getUrl(context.getResources().getString(R.string.maplink), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			JSONArray jsonArray = jsonOb.getJSONArray("Body");
			List<MarkInfo> markInfoList = new ArrayList<MarkInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				org.json.JSONObject row = jsonArray.getJSONObject(i);
				MarkInfo m = new MarkInfo();
				m.M1 = row.getString("M1");
				m.M2 = row.getString("M2");
				m.Na = row.getString("Na");
				m.Ad = row.getString("Ad");
				m.Tl = row.getString("Tl");
				m.Fx = row.getString("Fx");
				m.Ma = row.getString("Ma");
				m.Oh = row.getString("Oh");
				m.Re = row.getString("Re");
				m.Ig = row.getString("Ig");
				m.La = row.getDouble("La");
				m.Lo = row.getDouble("Lo");
				markInfoList.add(m);
			}
			return markInfoList;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}

	public static void main(String[] args) throws IOException {
	}

	/**
	 * Reads the latest version record from versionUrl. Version, Link and ForceUpdate inside Data
	 * must be JSON strings, since each is cast to String. Float.valueOf turns "1.5" into 1.5f and
	 * drops trailing zeros, so "1.10" reads as 1.1. A failure while downloading, parsing or
	 * casting returns null; if only Float.valueOf fails, the Version object already created is
	 * returned with none of its fields set.
	 */
	public static Version getVersion() {
		Version v = null;
		try {
			String json = CodeUtils.getUrl(versionUrl, connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			org.json.JSONObject data = (org.json.JSONObject) jsonOb.get("Data");
			String version = (String) data.get("Version");
			String link = (String) data.get("Link");
			String forceUpdate = (String) data.get("ForceUpdate");
			v = new Version();
			v.setVersion(Float.valueOf(version));
			v.setLink(link);
			v.setForceUpdate(forceUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Reads banner entries from the URL in the banner_url string resource; the top-level Body must
	 * be an array. Each row's Hr goes into url and its Ur into image. Any error is wrapped in
	 * DownloadException.
	 */
	public static List<Banner> getBanner(Context context) throws DownloadException {
		try {
			String json = CodeUtils.getUrl(context.getString(R.string.banner_url), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			JSONArray jsonArray = jsonOb.getJSONArray("Body");
			List<Banner> banners = new ArrayList<Banner>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Banner b = new Banner();
				org.json.JSONObject row = jsonArray.getJSONObject(i);
				b.url = row.getString("Hr");
				b.image = row.getString("Ur");
				banners.add(b);
			}
			return banners;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}

	/**
	 * Writes the device ID into the twelve templates that carry #ANDROID_ID#, overwriting the
	 * static fields themselves. Only the first call has effect: afterwards no placeholder remains,
	 * so a later call with another ID changes nothing. A null ID makes the first replace throw;
	 * the exception is printed and every template keeps its placeholder.
	 */
	public static void updateAndroidDeviceId(String androidDeviceId) {

		try {
			qPortStatusUrl = qPortStatusUrl.replace("#ANDROID_ID#", androidDeviceId);
			qPortOTimeUrl = qPortOTimeUrl.replace("#ANDROID_ID#", androidDeviceId);
			qTicketUrl = qTicketUrl.replace("#ANDROID_ID#", androidDeviceId);
			qTicketList = qTicketList.replace("#ANDROID_ID#", androidDeviceId);

			lGpsUrl = lGpsUrl.replace("#ANDROID_ID#", androidDeviceId);
			installLogUrl = installLogUrl.replace("#ANDROID_ID#", androidDeviceId);

			LopenUrl = LopenUrl.replace("#ANDROID_ID#", androidDeviceId);

			qVehicleUrl = qVehicleUrl.replace("#ANDROID_ID#", androidDeviceId);
			qPayTicketsUrl = qPayTicketsUrl.replace("#ANDROID_ID#", androidDeviceId);
			qDupTxUrl = qDupTxUrl.replace("#ANDROID_ID#", androidDeviceId);
			qGetTxIDUrl = qGetTxIDUrl.replace("#ANDROID_ID#", androidDeviceId);
			qePayStsUrl = qePayStsUrl.replace("#ANDROID_ID#", androidDeviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the fixed qPortOTimeUrl request and returns one map per Rt row holding whichever of
	 * Pn, Ot, Ct, Sr, Cr, Cm and Pm the row has. Re must equal "0" and Rs must equal "true"
	 * exactly, not merely contain it. A failed check, an empty Rt and any exception all end in
	 * null; the DownloadException in the signature is not thrown by this body.
	 */
	public static List _getQPortOTime() throws DownloadException {

		try {

			String json = CodeUtils.getUrl(toJsonParam(qPortOTimeUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			String re = JsonUtils.isEmptyString(jsonOb, "Re");
			if (!"0".equals(re)) {
				return null;
			}
			String body = (String) jsonOb.get("Body");
			// The Body is decoded here without reading the Enc flag.
			jsonOb = new org.json.JSONObject(CodingUtils.decode(body));

			String rs = JsonUtils.isEmptyString(jsonOb, "Rs");

			if (!"true".equals(rs)) {
				return null;
			}
			JSONArray jsonArray = JsonUtils.isEmptyJSONArray(jsonOb, "Rt");
			if (null != jsonArray && jsonArray.length() > 0) {

				String[] param = { "Pn", "Ot", "Ct", "Sr", "Cr", "Cm", "Pm" };

				return getListByJSONArray(jsonArray, param);

			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks for the ticket list of a vehicle and returns a map whose "action" tells the outcome.
	 * "0" alone means no Re or no Rs true; "0" with "errorMsg" carries the non-zero Re; "1" with
	 * "list" holds the ticket maps; "0" with errorMsg "8" means an empty Rt. HZMB is set on the
	 * request only when given. ma must not be null: trim runs before the try, so a null ma throws
	 * NullPointerException unwrapped.
	 */
	public static Map getQTicketListUrl(String ma, String mk, String cl, String HZMB) throws DownloadException {
		Map resultMap = new HashMap();
		RqTicketBean dataTicBean = new RqTicketBean();
		dataTicBean.setCl(cl);
		dataTicBean.setMa(ma.trim());
		dataTicBean.setMk(mk);
		if(HZMB != null) {
			dataTicBean.setHZMB(HZMB);
		}
		try {
			String requestJson = JSON.toJSONString(dataTicBean);
			String enzip = CodingUtils.encode(requestJson);

			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			// Unlike getNews, the encoded body goes into #Body# without encodeURIComponent;
			// toJsonParam encodes the whole request value once.
			String http = qTicketList.replace("#Body#", enzip);

			String json = CodeUtils.getUrl(toJsonParam(http), connectionTimeout, readTimeout);

			Log.d("QTicketList", "QTicketList is " + json);

			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");
			org.json.JSONObject bodyJson;
			// getBoolean requires Enc in the reply; when it is missing the JSONException becomes a
			// DownloadException. Only Enc true sends the body through CodingUtils.decode.
			if (jsonOb.getBoolean("Enc")) {
				bodyJson = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				bodyJson = new org.json.JSONObject(body);
			}
			// Reports "no record" when the body lacks Rs or its Rs contains no "true".
			if (!bodyJson.has("Rs") || bodyJson.get("Rs").toString().indexOf("true") == -1) { // 为空 则没有记录
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			JSONArray jsonArray = JsonUtils.isEmptyJSONArray(bodyJson, "Rt");

			// If isEmptyJSONArray gives null, no branch runs and the map is returned without an
			// "action" key.
			if (null != jsonArray) {

				// Rc and Rp are listed twice; the second put writes the same value again, so each
				// ticket map has at most fourteen keys.
				String[] param = { "No", "Id", "Li", "Lc", "Lp", "Rc", "Rp", "Ta", "Tp", "Rc", "Rp", "P1", "P2",
						"Ip", "Msg", "MsgP" };

				List tickets =  getListByJSONArray(jsonArray, param);

				if (CodeUtils.isNotEmpty(tickets)) { // 为空 则没有记录
					resultMap.put("action", String.valueOf(1));
					resultMap.put("list", tickets);
					return resultMap;
				} else {
					resultMap.put("action", String.valueOf(0));
					resultMap.put("errorMsg", "8");
					return resultMap;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
		return resultMap;
	}
	
	/**
	 * Percent-encodes the inline request JSON of a template URL. Without "request=" the URL comes
	 * back unchanged, as for the image URL. Otherwise the text before the first "request=" is
	 * kept, "request=" is added back, and the text after the last occurrence goes through
	 * CodeUtils.encodeURIComponent; if the text held "request=" twice, whatever lay between the
	 * two would be dropped.
	 */
	public static String toJsonParam(String url) {
		if(url.indexOf("request=") == -1) {
			return url;
		}else {
			String ownUrl = StringUtils.substringBefore(url, "request=");
			ownUrl += "request=";
			ownUrl += CodeUtils.encodeURIComponent(StringUtils.substringAfterLast(url, "request="));
			return ownUrl;
		}
	}

	/**
	 * Checks one vehicle's ticket status and reports it under "action": "0" for a missing or
	 * non-zero Re (the latter with errorMsg), for Rs without true, or for any error reading Rt;
	 * "3" with "st" and "Op" when the first row's St is not "0"; and "2" when it is "0". Only the
	 * first Rt row is read. This overload requires Op in that row, while the three-argument one
	 * defaults it to "N".
	 */
	public static Map getQTicketUrl(String ma, String cl) throws DownloadException {

		Map resultMap = new HashMap();
		// qTicketUrl
		RqTicketBean dataTicBean = new RqTicketBean();
		dataTicBean.setCl(cl);
		dataTicBean.setMa(ma.trim());

		try {

			String bodyJson = JSON.toJSONString(dataTicBean);

			String enzip = CodingUtils.encode(bodyJson);

			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			String targetUrl = qTicketUrl.replace("#Body#", enzip);
			String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");

			org.json.JSONObject jsonObject;
			if (jsonOb.getBoolean("Enc")) {
				jsonObject = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				jsonObject = new org.json.JSONObject(body);
			}

			// A body without Rs, or with an Rs that is not true, is reported as action 0.
			if (!jsonObject.has("Rs") || jsonObject.get("Rs").toString().indexOf("true") == -1) {
				// 接口对象为空
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			try {
				JSONArray rt = (JSONArray) jsonObject.get("Rt");
				// An empty Rt makes get(0) throw, and a row without St or Op makes get throw; both
				// land in the inner catch as action "0".
				String status = ((org.json.JSONObject) rt.get(0)).get("St").toString();
				String Op = ((org.json.JSONObject) rt.get(0)).get("Op").toString();
				if (!"0".equals(status)) {
					resultMap.put("action", String.valueOf(3));
					resultMap.put("st", status);
					resultMap.put("Op", Op);
					
					// Only on this non-zero St path, and only when the row has HZMB,
					// GlobalStore.curChooseCarInfo is replaced by a new bean holding that type,
					// the untrimmed ma and cl; otherwise the stored bean is left as it was.
					if(((org.json.JSONObject) rt.get(0)).has("HZMB")) {
						GlobalStore.getInstance().curChooseCarInfo  = new RpRepeatCarInfoBean();
						GlobalStore.getInstance().curChooseCarInfo.setHZMBTYPE(((org.json.JSONObject) rt.get(0)).getString("HZMB"));
						GlobalStore.getInstance().curChooseCarInfo.setMATRICULA(ma);
						GlobalStore.getInstance().curChooseCarInfo.setMODEL(cl);
					}
					
					return resultMap;
				}
				resultMap.put("action", String.valueOf(2));
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}

		return resultMap;
	}

	/**
	 * Copies each listed key from the row into the map, in list order, through put.
	 */
	private static void _get(org.json.JSONObject jsonOb, Map<String, String> objMap, String[] attrNameArray) throws JSONException {
		for (int i = 0; i < attrNameArray.length; i++) {
			put(jsonOb, objMap, attrNameArray[i]);
		}

	}

	/**
	 * Absent keys are skipped, not stored as null. Values are stored via toString, so a number 12
	 * becomes "12" and a JSON null becomes the text "null".
	 */
	private static void put(org.json.JSONObject jsonOb, Map<String, String> objMap, String attrName) throws JSONException {
		if (jsonOb.has(attrName)) {
			objMap.put(attrName, jsonOb.get(attrName).toString());
		}
	}

	/**
	 * Builds one String map per array element, keeping the array order. Each element must be a
	 * JSON object; anything else fails the cast with ClassCastException, which is not a
	 * JSONException.
	 */
	private static List getListByJSONArray(JSONArray jsonArray, String[] attrNameArray) throws JSONException {
		List resultList = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++) {
			Map<String, String> ticketMap = new HashMap<String, String>();
			org.json.JSONObject ticData = (org.json.JSONObject) jsonArray.get(i);
			_get(ticData, ticketMap, attrNameArray);
			resultList.add(ticketMap);

		}

		return resultList;
	}

	/**
	 * Fetches the fixed port status request and, when the decoded Body's Rs contains "true",
	 * returns one map per Rt row holding whichever of Pn, Id, St, Vt, Ti, Os, Mp and Mc it has. Re
	 * is not checked and Body is decoded without reading Enc. A JSONException or
	 * UnsupportedEncodingException is printed and gives null, as does Rs without true; no other
	 * exception type is caught here.
	 */
	public static List getQPortStatus() throws DownloadException {
		List resultList = null;

		try {

			String json = CodeUtils.getUrl(toJsonParam(qPortStatusUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			String body = (String) jsonOb.get("Body");
			jsonOb = new org.json.JSONObject(CodingUtils.decode(body));
			if (jsonOb.has("Rs") && jsonOb.get("Rs").toString().indexOf("true") > -1) {
				JSONArray jsonArray = JsonUtils.isEmptyJSONArray(jsonOb, "Rt");
				if (null != jsonArray) {
					String[] param = { "Pn", "Id", "St", "Vt", "Ti", "Os", "Mp", "Mc" };

					resultList =  getListByJSONArray(jsonArray, param);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Builds the ticket photo URL by plain text replacement, with no URL encoding. When c is "C"
	 * or "M" the type is taken from m instead: m "cm123" gives "C" whatever c was, and m "MB123"
	 * gives "M"; any other c is used as given. A null argument, or an m shorter than two
	 * characters when c is "C" or "M", throws inside the try and the method returns null.
	 */
	public static String getTicketIMG(String imgID, String m, String k, String c) {
		String type = "";
		try {
			String url = qTicketIMGUrl.replace("#PhotoID#", imgID).replace("#m#", m).replace("#k#", k);
			type = "C".equals(c) || "M".equals(c) ? m.substring(0, 2).toUpperCase().equals("CM") ? "C" : "M" : c;
			url = url.replace("#c#", type);
			Log.d("getTicketIMG", "getTicketIMG is " + url);
			return url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends the Nw and Pn values as a Lopen GET and ignores the reply. Any error is printed and
	 * otherwise dropped, so callers cannot tell whether the request went out.
	 */
	public static void sendLopenUrl(String L, String P) {
		try {

			String body = "{\"Nw\":\"" + L + "\",\"Pn\":\"" + P + "\"}";

			Log.i(Application.logTag, "DataUtils sendGPSInfo sendLopenUrl" + body);

			body = CodingUtils.encode(body);
			body = body.replaceAll("\r|\n", "");// 去除回车键
			String http = LopenUrl.replace("#Body#", body);

			CodeUtils.getUrl(toJsonParam(http), connectionTimeout, readTimeout);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends Pm, Sv and Pv as an Linstall GET, ignoring the reply. On any error the stack trace is
	 * printed and a new Exception with no message or cause is thrown, so callers learn only that
	 * the send failed.
	 */
	public static void sendInstallLog(String pm, String sv, String pv) throws Exception {
		try {

			String body = "{\"Pm\":\"" + pm + "\",\"Sv\":\"" + sv + "\",\"Pv\":\"" + pv + "\"}";

			Log.i(Application.logTag, "DataUtils sendInstallLog paramBody" + body);

			body = CodingUtils.encode(body);
			body = body.replaceAll("\r|\n", "");// 去除回车键
			String http = installLogUrl.replace("#Body#", body);

			CodeUtils.getUrl(toJsonParam(http), connectionTimeout, readTimeout);

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
	}

	/**
	 * Sends the current time and a position as an LGps GET, ignoring the reply and printing any
	 * error. The time uses the pattern "yyyy/MM/dd HH:mm:ss". The coordinates are appended
	 * unquoted through Java's double-to-text conversion with Lo before La, so La 22.5 and Lo 113.5
	 * end the body with "Lo":113.5,"La":22.5}; a very small value such as 0.0001 is written as
	 * 1.0E-4.
	 */
	public static void sendGPSInfo(double La, double Lo) {
		try {

			String ti = DateHelper.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss");

			String body = "{\"Ti\":\"" + ti + "\",\"Lo\":" + Lo + "," + "\"La\":" + La + "}";

			Log.i(Application.logTag, "DataUtils sendGPSInfo paramBody" + body);

			body = CodingUtils.encode(body);
			body = body.replaceAll("\r|\n", "");// 去除回车键
			String http = lGpsUrl.replace("#Body#", body);

			CodeUtils.getUrl(toJsonParam(http), connectionTimeout, readTimeout);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lists the vehicles matching a plate and class with a qVehicle GET, using the same "action"
	 * rules as getQTicketUrl up to the Rs check. On success action is
	 * ConstValue.KEY_GET_REPEAT_SUCCESS as text and "key_repeat_car_info" holds the Rt rows parsed
	 * by fastjson into RpRepeatCarInfoBean; an empty Rt still counts as success with an empty
	 * list.
	 */
	public static Map getRepeatCarInfo(String ma, String cl) throws DownloadException {
		Map resultMap = new HashMap();
		RqTicketBean dataTicBean = new RqTicketBean();
		dataTicBean.setCl(cl);
		dataTicBean.setMa(ma.trim());

		try {

			String bodyJson = JSON.toJSONString(dataTicBean);

			String enzip = CodingUtils.encode(bodyJson);

			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			String targetUrl = qVehicleUrl.replace("#Body#", enzip);
			String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");

			org.json.JSONObject jsonObject;
			if (jsonOb.getBoolean("Enc")) {
				jsonObject = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				jsonObject = new org.json.JSONObject(body);
			}
			if (!jsonObject.has("Rs") || jsonObject.get("Rs").toString().indexOf("true") == -1) {
				// 接口对象为空
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			try {
				// String.valueOf gives the Rt array's JSON text for fastjson; a missing Rt makes
				// get throw, and that or a parse failure is caught below as action "0".
				List<RpRepeatCarInfoBean> carList = com.alibaba.fastjson.JSONArray.parseArray(String.valueOf(jsonObject.get("Rt")), RpRepeatCarInfoBean.class);
				resultMap.put("action", String.valueOf(ConstValue.KEY_GET_REPEAT_SUCCESS));
				resultMap.put("key_repeat_car_info", carList);
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}

		return resultMap;
	}
	
	/**
	 * Same request and action codes as the two-argument getQTicketUrl, with three differences:
	 * HZMB is added to the request when given, a first row without Op yields Op "N" instead of an
	 * error, and GlobalStore is never written.
	 */
	public static Map getQTicketUrl(String ma, String cl,String HZMB) throws DownloadException {

		Map resultMap = new HashMap();
		// qTicketUrl
		RqTicketBean dataTicBean = new RqTicketBean();
		dataTicBean.setCl(cl);
		dataTicBean.setMa(ma.trim());
		if(HZMB != null) {
			dataTicBean.setHZMB(HZMB);
		}
		try {

			String bodyJson = JSON.toJSONString(dataTicBean);

			String enzip = CodingUtils.encode(bodyJson);

			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			String targetUrl = qTicketUrl.replace("#Body#", enzip);
			String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");

			org.json.JSONObject jsonObject;
			if (jsonOb.getBoolean("Enc")) {
				jsonObject = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				jsonObject = new org.json.JSONObject(body);
			}

			if (!jsonObject.has("Rs") || jsonObject.get("Rs").toString().indexOf("true") == -1) {
				// 接口对象为空
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			try {
				JSONArray rt = (JSONArray) jsonObject.get("Rt");
				String status = ((org.json.JSONObject) rt.get(0)).get("St").toString();
				String Op = "N";
				if(((org.json.JSONObject) rt.get(0)).has("Op")) {
					Op = ((org.json.JSONObject) rt.get(0)).get("Op").toString();
				}
				if (!"0".equals(status)) {
					resultMap.put("action", String.valueOf(3));
					resultMap.put("st", status);	
					resultMap.put("Op", Op);
					return resultMap;
				}
				resultMap.put("action", String.valueOf(2));
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}

		return resultMap;
	}

	/**
	 * Fetches the payable tickets for a vehicle. HZMB is sent in every request, as the empty
	 * string when null. After the usual Re, Enc and Rs steps, an empty Rt gives action "2" and a
	 * non-empty one gives ConstValue.KEY_GET_QPAY_TICKETS_SUCCESS with the rows parsed by fastjson
	 * into RpPayTicketBean under "key_pay_ticket_info_list". The full request URL and the reply
	 * text are written to the debug log.
	 */
	public static Map getQPayTicketUrl(String ma, String mk, String cl,String HZMB) throws DownloadException {

		Map resultMap = new HashMap();
		RqTicketBean dataTicBean = new RqTicketBean();
		dataTicBean.setCl(cl);
		dataTicBean.setMa(ma.trim());
		dataTicBean.setMk(mk);
		if(HZMB != null) {
			dataTicBean.setHZMB(HZMB);
		}else {
			dataTicBean.setHZMB("");
		}
		
		try {

			String bodyJson = JSON.toJSONString(dataTicBean);

			String enzip = CodingUtils.encode(bodyJson);

			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			String targetUrl = qPayTicketsUrl.replace("#Body#", enzip);
			
			Log.d("QPayTicket", "getQPayTicketUrl url is "+targetUrl);
			
			String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			Log.d("QPayTicket", "getQPayTicketUrl json is "+json);
			
			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");

			org.json.JSONObject jsonObject;
			if (jsonOb.getBoolean("Enc")) {
				jsonObject = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				jsonObject = new org.json.JSONObject(body);
			}

			if (!jsonObject.has("Rs") || jsonObject.get("Rs").toString().indexOf("true") == -1) {
				// 接口对象为空
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			try {
				JSONArray rt = (JSONArray) jsonObject.get("Rt");
				if (rt == null) {
					resultMap.put("action", String.valueOf(0));
					return resultMap;
				}
				if (rt.length() == 0) {
					resultMap.put("action", String.valueOf(2));
					return resultMap;
				}
				// The success action is set before parsing and replaced by "0" in the catch if the
				// rows cannot be parsed.
				resultMap.put("action", String.valueOf(ConstValue.KEY_GET_QPAY_TICKETS_SUCCESS));
				// The session key is stored in GlobalStore before the rows are parsed, so a later
				// parse failure still leaves the new key in place.
				if (jsonObject.has("Sk")) {
					GlobalStore.getInstance().sessionKey = jsonObject.getString("Sk");
				}
				List<RpPayTicketBean> payTickets = com.alibaba.fastjson.JSONArray.parseArray(rt.toString(), RpPayTicketBean.class);
				resultMap.put("key_pay_ticket_info_list", payTickets);
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}

		return resultMap;
	}

	/**
	 * Asks whether a plate and class have a duplicate transaction with a qDupTx GET, using the
	 * same Re and Enc steps as the other vehicle queries. When the reply body has Rs, its boolean
	 * value is returned under "key_dup_ticket_repeat" with action
	 * ConstValue.KEY_GET_DUP_TICKETS_SUCCESS.
	 */
	public static Map getRepeatRiskUrl(String ma, String cl) throws DownloadException {
		Map resultMap = new HashMap();
		RqTicketBean dataTicBean = new RqTicketBean();
		dataTicBean.setCl(cl);
		dataTicBean.setMa(ma.trim());
		
		try {

			String bodyJson = JSON.toJSONString(dataTicBean);

			String enzip = CodingUtils.encode(bodyJson);

			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			String targetUrl = qDupTxUrl.replace("#Body#", enzip);
			String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");

			org.json.JSONObject jsonObject;
			if (jsonOb.getBoolean("Enc")) {
				jsonObject = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				jsonObject = new org.json.JSONObject(body);
			}

			if (!jsonObject.has("Rs") && jsonObject.get("Rs").toString().indexOf("true") == -1) {
				// 接口对象为空
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (jsonObject.has("Rs")) {
				// getBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
				// any other Rs value throws JSONException, which is wrapped as DownloadException.
				boolean dupTxReverse = jsonObject.getBoolean("Rs");
				resultMap.put("action", String.valueOf(ConstValue.KEY_GET_DUP_TICKETS_SUCCESS));
				resultMap.put("key_dup_ticket_repeat", dupTxReverse);
				return resultMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}

		return resultMap;
	}
	
	/**
	 * Asks the server for a transaction ID and amount. The device IP from NetWorkUtils must be
	 * known; without it a DownloadException wrapping a bare Exception is thrown before any
	 * request. The parameters go into RqQGetTxIdBean as Ip, Na, Ph, Lg, Sk, RowIDs and Em; the Rs
	 * parameter is sent as RowIDs and has nothing to do with the reply's Rs. Only the first Rt row
	 * is read.
	 */
	public static Map getQGetTxIDUrl(Context context,String No, String Pn, String Lg,String Sk,String Rs,String Em) throws DownloadException {
		Map resultMap = new HashMap();
		String ipAddress = NetWorkUtils.getIPAddress(context);
		if(ipAddress==null){
			throw new DownloadException(new Exception());
		}
		RqQGetTxIdBean dataGetTxBean = new RqQGetTxIdBean();
		dataGetTxBean.setIp(ipAddress);
		dataGetTxBean.setNa(No);
		dataGetTxBean.setPh(Pn);
		dataGetTxBean.setLg(Lg);
		dataGetTxBean.setSk(Sk);
		dataGetTxBean.setRowIDs(Rs);
		dataGetTxBean.setEm(Em);
		
		try {
			String bodyJson = JSON.toJSONString(dataGetTxBean);
			String enzip = CodingUtils.encode(bodyJson);
			enzip = enzip.replaceAll("\r|\n", "");// 去除回车键
			String targetUrl = qGetTxIDUrl.replace("#Body#", enzip);
			String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);

			if (!jsonOb.has("Re")) {
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			if (!jsonOb.get("Re").toString().trim().equals("0")) {
				String actionNo = jsonOb.get("Re").toString().trim();
				resultMap.put("action", String.valueOf(0));
				resultMap.put("errorMsg", actionNo);
				return resultMap;
			}

			String body = (String) jsonOb.get("Body");

			org.json.JSONObject jsonObject;
			if (jsonOb.getBoolean("Enc")) {
				jsonObject = new org.json.JSONObject(CodingUtils.decode(body));
			} else {
				jsonObject = new org.json.JSONObject(body);
			}

			if (!jsonObject.has("Rs") || jsonObject.get("Rs").toString().indexOf("true") == -1) {
				// 接口对象为空
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

			try {
				JSONArray rt = (JSONArray) jsonObject.get("Rt");
				if (rt == null) {
					resultMap.put("action", String.valueOf(0));
					return resultMap;
				}
				// An empty Rt gives action "2"; otherwise TXID and AMT of the first row are
				// returned as text with ConstValue.KEY_GET_QTxId_SUCCESS, and a row lacking either
				// falls to the catch as action "0".
				if (rt.length() == 0) {
					resultMap.put("action", String.valueOf(2));
					return resultMap;
				}
				resultMap.put("action", String.valueOf(ConstValue.KEY_GET_QTxId_SUCCESS));
				String TXID = ((org.json.JSONObject) rt.get(0)).get("TXID").toString();
				String AMT = ((org.json.JSONObject) rt.get(0)).get("AMT").toString();
				resultMap.put("TXID", TXID);
				resultMap.put("AMT", AMT);
				return resultMap;
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("action", String.valueOf(0));
				return resultMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}
	
	/**
	 * Reads the e-payment status record into GlobalStore.curQePaystsBean, returning true when Re
	 * is 0 and false otherwise, in which case the stored bean is left unchanged. The body "{}" is
	 * only URI-encoded, matching the Enc false of the template, and the reply's Body is parsed by
	 * fastjson as plain JSON. A missing or non-numeric Re, or any other error, becomes a
	 * DownloadException.
	 */
	public static boolean getQePaySys() throws DownloadException {
		try {
	        String body = "{}";

	        String targetUrl = qePayStsUrl.replace("#Body#", CodeUtils.encodeURIComponent(body));
	        
	        String json = CodeUtils.getUrl(toJsonParam(targetUrl), connectionTimeout, readTimeout);
			org.json.JSONObject jsonOb = new org.json.JSONObject(json);
			int Re = jsonOb.getInt("Re");
			if (Re == 0) {
				String Body = (String) jsonOb.get("Body");
				RpQePayStsBean bean = JSON.parseObject(Body, RpQePayStsBean.class);
				GlobalStore.getInstance().curQePaystsBean = bean;
				System.out.println("getQePaySys result is " + bean);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(e);
		}
	}
}
