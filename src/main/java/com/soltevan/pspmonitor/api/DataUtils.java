/*
 * Connects the app's screens to its backend services. Most requests follow one pattern: build a
 * small JSON body, optionally pass it through CodingUtils.encode and strip line breaks, put it
 * into an ApiURL template at the #Body# placeholder, and post it through OkHttpUtils. The reply is
 * an envelope whose Re code is checked first; its Body is then decoded to reach the Rs flag and
 * the Rt array. Callback-style methods run this work inside ThreadUtils.executeUI and hand a
 * result or a message to a SimpleCallback. The others return results directly, often as a Map
 * whose "action" entry names the outcome. Shared state lives in ApiURL's mutable templates, which
 * still hold #ANDROID_ID# until updateAndroidDeviceId runs, in GlobalStore, where several lookups
 * leave a session key, a chosen vehicle or payment status, and in the allMenu cache.
 */
package com.soltevan.pspmonitor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bj.exception.DownloadException;
import com.bj.json.JsonUtils;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.blankj.utilcode.util.ImageUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.Banner;
import com.soltevan.pspmonitor.CodingUtils;
import com.soltevan.pspmonitor.MarkInfo;
import com.soltevan.pspmonitor.News;
import com.soltevan.pspmonitor.NewsDetail;
import com.soltevan.pspmonitor.Version;
import com.soltevan.pspmonitor.beans.QueryItem;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;
import com.soltevan.pspmonitor.beans.requestBeans.RqQGetTxIdBean;
import com.soltevan.pspmonitor.beans.requestBeans.RqTicketBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpQePayStsBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpRepeatCarInfoBean;
import com.soltevan.pspmonitor.sf.sfpush.GCMConfig;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.ConstValue;
import com.soltevan.pspmonitor.utils.NetWorkUtils;
import com.soltevan.pspmonitor.utils.TagUtil;
import com.github.calneto.android.common.ContextUtils;
import com.github.calneto.android.common.LocalizationUtils;
import com.github.calneto.android.common.SPUtils;
import com.github.calneto.android.common.net.OkHttpUtils;
import com.github.calneto.android.common.net.SimpleCallback;
import com.github.calneto.android.common.net.ThreadUtils;
import com.google.android.gms.common.util.CollectionUtils;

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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DataUtils {

    public static final String TAG = DataUtils.class.getSimpleName();

    /**
     * Menu cache shared by every caller. It is loaded once from getG03 by the first getIndexMenu
     * call that finds it empty, and getIndexMenu clears it only while it is already empty. Later
     * calls therefore filter in memory with no network request. If the load returns nothing, the
     * cache stays empty and the next call fetches again.
     */
    static List<ItemMenu> allMenu =new ArrayList<>();

    /**
     * Fills the TERMS_API format string with a code chosen by LocalizationUtils.ep, then cid and
     * id, in the order of its format specifiers. The raw response text is the callback result. If
     * the template had more than three specifiers, String.format would throw
     * MissingFormatArgumentException; extra arguments would be ignored.
     */
    public static void getTerms(String cid,String id, SimpleCallback callback){
        ThreadUtils.executeUI(callback, tag -> {
            String url= String.format(ApiURL.TERMS_API, LocalizationUtils.ep("cht","por"),cid,id);
            return OkHttpUtils.getInstance().syncPostForm(url);
        });

    }

    public static void sendSMS(String phone, SimpleCallback callback){
        // The phone is concatenated into the JSON text without escaping, so a quote or backslash
        // in it would corrupt the body. Lg is P while LocalizationUtils.isPT reports true and C
        // otherwise.
        final String body="{\"Ph\":\""+phone+"\",\"Lg\":\""+(LocalizationUtils.isPT()?"P":"C")+"\"}";
        ThreadUtils.executeUI(callback, tag -> {
                // Carriage returns and line feeds are removed from the encoded text before it is
                // URI-encoded and substituted for #Body#, so the URL stays on one line.
                String entParamBody=CodingUtils.encode(body).replaceAll("\r|\n","");
                String url=ApiURL.SMS_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));
                // The whole response is parsed by fastjson and passed on as is; unlike the menu
                // calls, its Body is not decoded here.
                return JSONObject.parse(OkHttpUtils.getInstance().syncPostForm(url));
        });
    }




    /**
     * Returns, through the callback, only the cached items whose Lv equals level exactly, via
     * StringUtils.equals, so a null level matches only items with a null Lv. Example: with a cache
     * of items at levels 001, 001 and 002, level 001 yields the first two in cache order.
     */
    public static void getIndexMenu(String level,SimpleCallback callback){


        ThreadUtils.executeUI(callback,tag->{

            // Only an empty cache triggers the network fetch. An IOException from getG03 escapes
            // the lambda, and nothing is added to the cache in that case.
            if(allMenu.size() ==0){
                List<ItemMenu> gdata=getG03();
                allMenu.clear();
                allMenu.addAll(gdata);
            }

            List<ItemMenu> items = new ArrayList<>();

            // This guard also covers the case where the fetch returned an empty list, leaving
            // items empty.
            if(allMenu.size() !=0){
                for(ItemMenu itemMenu: allMenu){
                    if(StringUtils.equals(level,itemMenu.getLv())){
                        items.add(itemMenu);
                    }
                }
            }

            return items;
        });


    }

    /**
     * Asks for Lv 000 to receive the full menu in one reply and returns the decoded Rt array as
     * ItemMenu objects. The post is synchronous. An IOException from it propagates to the caller,
     * and a reply without Rt makes the final toJavaList call throw a NullPointerException, because
     * fastjson's getJSONArray returns null for a missing key.
     */
    public static List<ItemMenu>  getG03() throws IOException {
        String bodyjson="{\"Lv\":\"000\"}";
        String entParamBody=CodingUtils.encode(bodyjson).replaceAll("\r|\n","");

        String url=ApiURL.G03_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));
        JSONObject jsonObject=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));
        String jsonBody=jsonObject.getString("Body");
        JSONObject bodyObject=JSONObject.parseObject(CodingUtils.decode(jsonBody));

        // The full decoded body is logged at debug level; it is the only record of the reply's
        // other fields.
        Log.d(TAG,bodyObject.toJSONString());


        return bodyObject.getJSONArray("Rt").toJavaList(ItemMenu.class);

    }

    /**
     * Fetches one menu level from G01_API instead of using the cache. The decoded Rt array is
     * returned as ItemMenu objects, and a localized text field is pushed to the callback as a side
     * channel.
     */
    public static void _getIndexMenu(String level,SimpleCallback callback){
        final String body="{\"Lv\":\""+level+"\"}";
        ThreadUtils.executeUI(callback,tag->{
            String entParamBody=CodingUtils.encode(body).replaceAll("\r|\n","");

            String url=ApiURL.G01_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));
            JSONObject jsonObject=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));
            String jsonBody=jsonObject.getString("Body");
            JSONObject bodyObject=JSONObject.parseObject(CodingUtils.decode(jsonBody));

            // The key read from the body is chosen by LocalizationUtils.ep between Tc and Tp.
            String tagName=LocalizationUtils.ep("Tc","Tp");

            Log.d(TAG,bodyObject.toJSONString());

            // Both checks test the same key, so content and title receive identical text. Neither
            // is sent when the key is missing or its value is blank.
            if(bodyObject.containsKey(tagName) && StringUtils.isNotBlank(bodyObject.getString(tagName))){
                tag.sendData("content",bodyObject.getString(tagName));
            }
            if(bodyObject.containsKey(tagName) && StringUtils.isNotBlank(bodyObject.getString(tagName))){
                tag.sendData("title",bodyObject.getString(tagName));
            }
            return bodyObject.getJSONArray("Rt").toJavaList(ItemMenu.class);
        });
    }

    /**
     * Sends the id and the P or C language flag to G02_API and returns the URL string from the
     * decoded Body. The result is null when the reply has no URL key.
     */
    public static void getG02(String id, SimpleCallback callback){
        final String body="{\"Id\":\""+id+"\",\"Lg\":\""+(LocalizationUtils.isPT()?"P":"C")+"\"}";
        ThreadUtils.executeUI(callback,tag->{
            String entParamBody=CodingUtils.encode(body).replaceAll("\r|\n","");
            String url=ApiURL.G02_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));

            JSONObject jsonObject=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));
            String jsonBody=jsonObject.getString("Body");
            JSONObject bodyObject=JSONObject.parseObject(CodingUtils.decode(jsonBody));

            return bodyObject.getString("URL");
        });
    }


    /**
     * Turns a byte count into a short label using 1024 steps and integer division, so values are
     * truncated, not rounded. Example: 1536 becomes 1 after the first division and prints as 1KB.
     * A negative size is below 1024 and prints unchanged with a B suffix.
     */
    public static String getPrintSize(long size) {

        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }

        if (size < 1024) {

            return String.valueOf(size) + "KB";
        }


        // Hundredths are taken from the size in KB, two digits each.
        if (size < 1024 * 1024) {
            // Example: 5,000,000 bytes is 4882 KB at this point; 4882 * 100 / 1024 is 476, which
            // prints as 4.76MB. The multiply by 100 before dividing keeps two decimal digits in
            // integer arithmetic.
            size = size * 100 / 1024;
            return String.valueOf((size / 100)) + "."
                    + String.format("%02d", size % 100) + "MB";
        } else {
            // Example: 2,147,483,648 bytes is 2,097,152 KB; times 100, divided by 1024 twice,
            // gives 200, printed as 2.00GB. A long leaves plenty of headroom for the
            // multiplication by 100.
            size = size * 100 / 1024 / 1024;
            return String.valueOf((size / 100)) + "."
                    + String.format("%02d", size % 100) + "GB";
        }
    }


    /**
     * Reads the whole file into memory and returns standard Base64 with line wrapping, which is
     * Base64.DEFAULT's behaviour on Android. An IOException is printed and turned into a null
     * result, which callers must handle.
     */
    public static String imageToBase64(File file){
        try {
            byte[] buffer = FileUtils.readFileToByteArray(file);
            return Base64.encodeToString(buffer,Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to a fixed external address and returns the trimmed reply as the caller's public IP.
     * Only an IOException is caught, and it falls back to the loopback string.
     */
    public static String getIp(){
        try{
           return OkHttpUtils.getInstance().syncPostForm("http://www.3322.org/dyndns/getip").trim();
        } catch (IOException e) {
           e.printStackTrace();
        }
       return "127.0.0.1";
    }

    /**
     * Uploads one image in the S02 format and returns the key the server assigns, found under Pk
     * in the reply Body. It returns null on a nonzero Re, a missing Pk or any exception. A null
     * from imageToBase64 makes the replaceAll call throw, which the catch also turns into null.
     */
    public static String uploadFile02(File file){



        try {
            String fileString=imageToBase64(file);
            // Newlines are removed, and + and / are swapped for - and _, giving the URL-safe
            // Base64 alphabet so the image text survives form encoding.
            String fileStringEnc=fileString.replaceAll("\n","").replaceAll("\\+","-").replaceAll("/","_");
            // ApiURL.COMPLAINT_OR_PRAISE_API_S02 is parsed as a JSON envelope template, and its
            // Body is replaced by the image object serialized as plain JSON text. Unlike
            // uploadFile03, nothing here goes through CodingUtils, and the reply Body is parsed
            // without decoding.
            JSONObject sendObject = JSONObject.parseObject(ApiURL.COMPLAINT_OR_PRAISE_API_S02);
            JSONObject sendBody=new JSONObject();
            sendBody.put("Img",fileStringEnc);
            sendObject.put("Body",sendBody.toJSONString());
            String result= OkHttpUtils.getInstance().syncPostForm(ApiURL.UPLOAD_IMAGE_API,Map.of("Request",sendObject.toJSONString()));
            JSONObject resultObject=JSONObject.parseObject(result);
            // Re arrives as text or a number, and getString turns either into a string, so "0"
            // matches both forms.
            if("0".equals(resultObject.getString("Re"))){
                JSONObject bodyObject=JSONObject.parseObject(resultObject.getString("Body"));
                if(bodyObject.containsKey("Pk")){
                      return bodyObject.getString("Pk");
                }
            }
            Log.d(TAG,"image result:"+result);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Uploads one image attached to an existing case id (FID) in the S03 format. The image JSON is
     * encoded with CodingUtils and wrapped in a hand-built envelope, and the reply Body is decoded
     * before Pk is read. It returns Pk, or null on any failure.
     */
    public static String uploadFile03(String FID,File file){

        try {
            // FID and the Base64 text are spliced into the JSON by concatenation. A quote in FID
            // would break the body; Base64 itself contains no quotes.
            String bodyjson="{\"FID\":\""+FID+"\",\"Img\":\""+(imageToBase64(file).replaceAll("\n",""))+"\"}";
            String entParamBody=CodingUtils.encode(bodyjson).replaceAll("\n","");
            // The envelope marks Enc as true, so the server is told that Body holds CodingUtils
            // output. The device id comes from Application.deviceId at call time.
            String sendJsonString="{\"Tag\":\"S03\", \"ID\":\""+Application.deviceId+"\", \"Enc\":true, \"Body\":\""+entParamBody+"\"}";
            Map<String,String> param=new HashMap<>();
            param.put("Request",sendJsonString);
            String result= OkHttpUtils.getInstance().syncPostForm(ApiURL.UPLOAD_IMAGE_API,param);
            JSONObject resultObject=JSONObject.parseObject(result);
            if("0".equals(resultObject.getString("Re"))){
                JSONObject bodyObject=JSONObject.parseObject(CodingUtils.decode(resultObject.getString("Body")));
                if(bodyObject.containsKey("Pk")){
                    return  bodyObject.getString("Pk");
                }
            }
            Log.d(TAG,"image result:"+result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the app-specific external directory named tempFile and creates it when missing. Both
     * upload routines put their short-lived JPEG copies here.
     */
    public static File getTempFile(Context context){
        File f =context.getExternalFilesDir("tempFile");
        if(!f.exists()){
            f.mkdirs();
        }
        return f;
    }

    /**
     * Downscales, compresses and uploads each local file path in turn, in the S02 format. It
     * returns the keys of the uploads that succeeded, in input order. A failure on one file is
     * printed and skipped, so the result can be shorter than the input. A null or empty list
     * returns an empty list without any work.
     */
    public static List<String> uploadFilesS02(Context context,List<String> files){
         List<String> pk =new ArrayList<>();
        if(CollectionUtils.isEmpty(files)){
            return pk;
        }
        for(int i=0;i<files.size();i++){
            Bitmap originalBigmap = null;
            Bitmap imageBimap = null;
            File imageFile=null;
            try {
                String fullPath = files.get(i);
                // The path is opened as a plain file, so entries must be filesystem paths, not
                // content URIs. If the data cannot be decoded, decodeStream returns null and
                // getWidth throws; the catch below then skips this file.
                try(InputStream inputStream= new FileInputStream(fullPath);) {
                    originalBigmap=BitmapFactory.decodeStream(inputStream);

                    int width = originalBigmap.getWidth();
                    int height = originalBigmap.getHeight();

                    int bigLenght = Math.max(width, height);
                    int smallLenght = Math.min(width, height);

                    // The ratio is the short side over the long side, always in (0, 1].
                    float ratioValue = ((float) smallLenght) / bigLenght;

                    // Only images whose short side exceeds 1080 are resized, to a short side of
                    // exactly 1080 with the aspect ratio kept. Example: 3000x4000 gives a ratio of
                    // 0.75, and since width < height the result is width 1080, height 1080 / 0.75
                    // = 1440. An 800x600 image keeps its size.
                    if (smallLenght > 1080) {

                        if (width < height) {
                            width = 1080;
                            height = (int) (1080 / ratioValue);
                        } else {
                            height = 1080;
                            width = (int) (1080 / ratioValue);
                        }
                    }
                    // The name comes from the current millisecond; two files processed within the
                    // same millisecond would get the same temporary name.
                    imageFile= new File(getTempFile(context),System.currentTimeMillis()+".jpg");
                    imageBimap  = ImageUtils.compressByScale (originalBigmap,width,height);
                    // The copy is written as JPEG at quality 60, and this file, not the original,
                    // is what gets uploaded.
                    ImageUtils.save(imageBimap ,imageFile, Bitmap.CompressFormat.JPEG,60);

                    Log.d(TAG,"originalBigmap size:"+getPrintSize(originalBigmap.getByteCount()));
                    Log.d(TAG,"imageBimap size:"+getPrintSize(imageBimap.getByteCount()));
                    Log.d(TAG,"imageFile size:"+getPrintSize(imageFile.length()));

                    // A blank or null key means the upload failed; such results are left out of
                    // the returned list.
                    String result=uploadFile02(imageFile);
                    if(StringUtils.isNotBlank(result)){
                        pk.add(result);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Cleanup runs for every file whether or not it succeeded. Both bitmaps are
                // recycled to release pixel memory at once, and the temporary JPEG is
                // force-deleted so the directory does not grow.
                if(originalBigmap != null  && !originalBigmap.isRecycled()){
                   originalBigmap.recycle();
                }
                if (imageBimap != null && !imageBimap.isRecycled()) {
                    imageBimap.recycle();
                }
                if(imageFile != null){
                    try {
                        FileUtils.forceDelete(imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return pk;
    }

    /**
     * Uploads each image to an existing case via uploadFile03 and ignores the returned keys.
     * Entries are parsed as URIs and opened through the ContentResolver, so this routine expects
     * content or file URIs rather than the plain paths that uploadFilesS02 takes. Each file's
     * failure is printed and the loop continues.
     */
    public static void uploadFiles(Context context,String FID,List<String> files){

        if(CollectionUtils.isEmpty(files)){
            return;
        }

        for(int i=0;i<files.size();i++){
            InputStream inputStream =null;
            Bitmap bitMap=null;
            Bitmap bitMapCopy=null;
            File  imageFile =null;
            try{
                String fullPath = files.get(i);
                    inputStream = context.getContentResolver().openInputStream(Uri.parse(fullPath));
                    bitMap=BitmapFactory.decodeStream(inputStream);
                    // The stream is closed as soon as decoding finishes. The finally block closes
                    // it again quietly, which also covers the case where decoding threw first.
                    inputStream.close();

                    imageFile= new File(getTempFile(context),System.currentTimeMillis()+".jpg");

                    // Every image is scaled to 270x480 whatever its original shape, so landscape
                    // images are distorted, then saved at JPEG quality 60.
                    bitMapCopy=ImageUtils.compressByScale (bitMap,270,480);
                    ImageUtils.save(bitMapCopy,imageFile, Bitmap.CompressFormat.JPEG,60);

                    Log.d(TAG,"originalBigmap size:"+getPrintSize(bitMap.getByteCount()));
                    Log.d(TAG,"imageBimap size:"+getPrintSize(bitMapCopy.getByteCount()));
                    Log.d(TAG,"imageFile size:"+getPrintSize(imageFile.length()));

                    // Without a case id there is nothing to attach to, so the image is processed
                    // but not sent. The temporary file is still deleted below.
                    if(imageFile.exists() && StringUtils.isNotBlank(FID)){
                        uploadFile03(FID,imageFile);
                    }
            } catch (Exception e){
                e.printStackTrace();
            }finally {
                if(inputStream!=null){
                    try {
                        IOUtils.closeQuietly(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(bitMap!=null  && !bitMap.isRecycled()){
                    bitMap.recycle();
                }
                if (bitMapCopy != null && !bitMapCopy.isRecycled()) {
                    bitMapCopy.recycle();
                }
                if(imageFile!=null){
                    try {
                        FileUtils.forceDelete(imageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * Submits a complaint or praise form after uploading its photos. The photo keys are collected
     * first and written into the form, so the server receives them in the same request. The result
     * is the decoded reply Body, or null after a code 8 or 9 message.
     */
    public static void submitComplaintOrPraiseS02(Context context,JSONObject jsonObject,List<String> files,SimpleCallback callback){
        ThreadUtils.executeUI(callback,tag->{
            // These photo uploads run before the form is sent and block the task. Photos that fail
            // are silently dropped from Pu.
            List<String> photoUrlList = uploadFilesS02(context,files);
            jsonObject.put("Ip",getIp());
            // NOPS is the number of photos actually uploaded, which may be fewer than were
            // selected. It is 0 when no files were given.
            jsonObject.put("NOPS",files.size()==0?0:photoUrlList.size());
            if(!CollectionUtils.isEmpty(photoUrlList)){
                jsonObject.put("Pu", StringUtils.join(photoUrlList,","));
            }

            // The pretty-printed, null-preserving form is built only for the debug log. The
            // compact toJSONString output is what gets encoded and sent.
            String json=JSON.toJSONString(jsonObject, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,SerializerFeature.WriteDateUseDateFormat);
            Log.d(TAG,"jsonString:"+json);
            String entParamBody=CodingUtils.encode(jsonObject.toJSONString()).replaceAll("\n","");

            String url=ApiURL.COMPLAINT_OR_PRAISE_API.replace("#Body#", entParamBody);
            JSONObject jsonObjectResult=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));

            JSONObject resultObject= null;
            String Re=jsonObjectResult.getString("Re");
            // Only Re 0 yields a result. Codes 8 and 9 send a localized message through
            // tag.sendData with an empty key and return null, and any other code throws instead of
            // returning.
            if("0".equals(Re)){
                resultObject = JSONObject.parseObject(CodingUtils.decode(jsonObjectResult.getString("Body")));

            }else if("8".equals(Re)){//验证码错误
                tag.sendData("",callback.activity.getString(R.string.form_validated_code_error));
            }else if("9".equals(Re)){//手机格式错
                tag.sendData("",callback.activity.getString(R.string.form_validated_mobile_format_error));
            }else{
                throw  new Exception();
            }


            return resultObject;

        });



    }

    /**
     * Submits the form first and then uploads its photos against the case id (FID) found in the
     * decoded reply. NOPS therefore declares the count of selected files up front, even if some
     * uploads later fail. Re handling matches submitComplaintOrPraiseS02.
     */
    public static void submitComplaintOrPraise(Context context,JSONObject jsonObject,List<String> files,SimpleCallback callback){
        ThreadUtils.executeUI(callback,tag->{
            jsonObject.put("Ip",getIp());
            jsonObject.put("NOPS",CollectionUtils.isEmpty(files)?0:files.size());

            String json=JSON.toJSONString(jsonObject, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,SerializerFeature.WriteDateUseDateFormat);
            Log.d(TAG,"jsonString:"+json);
            String entParamBody=CodingUtils.encode(jsonObject.toJSONString()).replaceAll("\n","");

            String url=ApiURL.COMPLAINT_OR_PRAISE_API.replace("#Body#", entParamBody);
            JSONObject jsonObjectResult=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));

            JSONObject resultObject= null;
            String Re=jsonObjectResult.getString("Re");
            if("0".equals(Re)){
                resultObject = JSONObject.parseObject(CodingUtils.decode(jsonObjectResult.getString("Body")));
                // The photo uploads happen inside the same background task, after a successful
                // submit and before the result is returned. Upload failures do not change the
                // returned object.
                uploadFiles(context,resultObject.getString("FID"),files);
            }else if("8".equals(Re)){//验证码错误
                tag.sendData("",callback.activity.getString(R.string.form_validated_code_error));
            }else if("9".equals(Re)){//手机格式错
                tag.sendData("",callback.activity.getString(R.string.form_validated_mobile_format_error));
            }else{
                throw  new Exception();
            }

            return resultObject;

        });

    }

    /**
     * Looks up cases by case id at QUERY_CASE_FID_API. When Re is 0, it returns the decoded Rt
     * array as QueryItem objects. Exceptions from the post or from parsing propagate out of the
     * lambda unchanged.
     */
    public static void queryCase(String fid,SimpleCallback callback){
        ThreadUtils.executeUI(callback,tag-> {
            try {
                String queryBody = "{\"FID\":\"" + fid + "\"}";
                String entParamBody = CodingUtils.encode(queryBody).replaceAll("\n", "");
                String url=ApiURL.QUERY_CASE_FID_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));

                JSONObject jsonObjectResult=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));

                String Re=jsonObjectResult.getString("Re");

                if("0".equals(Re)){
                    JSONObject bodyObject=JSONObject.parseObject(CodingUtils.decode(jsonObjectResult.getString("Body")));
                    return bodyObject.getJSONArray("Rt").toJavaList(QueryItem.class);
                }
                return new Exception();
            } catch (Exception e) {
               throw  e;
            }

        });



    }


    /**
     * Looks up cases by phone in two requests. The first checks the SMS code at VERIFY_SMS_API;
     * only when it succeeds is the phone queried at QUERY_CASE_MOBILE_API, and the second reply's
     * Rt becomes QueryItem objects. Codes 8 and 9 from the check send their localized message and
     * return null without the second request.
     */
    public static void queryCase(String mobile,String code,SimpleCallback callback) {
        ThreadUtils.executeUI(callback,tag-> {
            try {

                String body = "{\"Ph\":\"" + mobile + "\",\"Vc\":\"" + code + "\"}";
                String entParamBody = CodingUtils.encode(body).replaceAll("\n", "");
                String url = ApiURL.VERIFY_SMS_API.replace("#Body#", entParamBody);

                JSONObject jsonObject = JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));
                System.out.println(jsonObject.toJSONString());
                if ("0".equals(jsonObject.getString("Re"))) {
                    //pass
                } else if ("8".equals(jsonObject.getString("Re"))) {//验证码错误
                    tag.sendData("",callback.activity.getString(R.string.form_validated_code_error));
                    return null;
                } else if ("9".equals(jsonObject.getString("Re"))) {//手机格式错
                    tag.sendData("",callback.activity.getString(R.string.form_validated_mobile_format_error));
                    return null;
                } else {
                    return new Exception();
                }
                // The second body carries only the phone; the verification code is not sent again.
                String queryBody = "{\"Ph\":\"" + mobile + "\"}";
                entParamBody = CodingUtils.encode(queryBody).replaceAll("\n", "");
                url=ApiURL.QUERY_CASE_MOBILE_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));

                JSONObject jsonObjectResult=JSONObject.parseObject(OkHttpUtils.getInstance().syncPostForm(url));

                String Re=jsonObjectResult.getString("Re");

                if("0".equals(Re)){
                    JSONObject bodyObject=JSONObject.parseObject(CodingUtils.decode(jsonObjectResult.getString("Body")));
                    return bodyObject.getJSONArray("Rt").toJavaList(QueryItem.class);
                }
                return new Exception();
            } catch (Exception e) {
              throw e;
            }

        });

    }



    /**
     * Result of registerCat. re is the server's Re code, 0 on success, and ms is the text to show:
     * the success string, or a localized error message chosen from re.
     */
    public static class RegisterResponse {
        public int re;//response status
        public String ms;//response message

        public RegisterResponse(int re, String ms) {
            this.re = re;
            this.ms = ms;
        }
    }


    /**
     * Reports the device's push registration to PUSH_URL in the background with no callback, so
     * the reply is discarded. It does nothing until a push token has been stored in SPUtils under
     * TagUtil.TAG_TOKEN.
     */
    public static void saveClient(){

        ThreadUtils.executeUI(null,tag->{

            String token= SPUtils.newInstance().getString(TagUtil.TAG_TOKEN);

            if(TextUtils.isEmpty(token)){
                return null;
            }

            // Push is reported as on (1) unless the preference holds exactly disabled; a missing
            // value also counts as enabled.
            String pushEnabled= ContextUtils.getContext().getSharedPreferences(GCMConfig.PREFS_NAME,Context.MODE_PRIVATE).getString(TagUtil.PUSH_ENABLE,"");
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("app_id", "cpsp");
            paramMap.put("client_type", "android");
            paramMap.put("device_token", token);
            // The push token doubles as device_id, so a new token makes the server see a new
            // device.
            paramMap.put("device_id",token);
            paramMap.put("open_push", "disabled".equals(pushEnabled)?"0":"1");
            paramMap.put("language", LocalizationUtils.ep("zh_TW","pt"));
            paramMap.put("client_version", Build.VERSION.RELEASE);
            // The app version sent is a fixed 102 and does not follow the installed build.
            paramMap.put("app_version", String.valueOf(102));
            paramMap.put("client_brand", Build.BRAND+" "+Build.DEVICE+" "+Build.MODEL);

            // Each parameter is URL-encoded as UTF-8 and appended to the URL after a leading p=1.
            // HashMap gives no fixed iteration order, so the parameter order in the query string
            // can vary. The same map is also passed to syncPostForm as its second argument.
            StringBuffer strBuf=new StringBuffer(ApiURL.PUSH_URL+"?p=1");
            for(Map.Entry<String,String> entry:paramMap.entrySet()){
                String key=entry.getKey();
                String value=entry.getValue();
                try {
                    strBuf.append("&"+key+"="+URLEncoder.encode(value,"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return OkHttpUtils.getInstance().syncPostForm(strBuf.toString(),paramMap);
        });
    }

    /**
     * 查询新闻内容
     *
     * @param id   查询消息id
     * @param type 查询消息语言
     */
    public static List<NewsDetail> getNewsDetail(String id, String type) throws DownloadException {


        // Id is inserted without quotes, so it must be numeric text for the body to be valid JSON;
        // type goes in as the quoted Lg value.
        String paramBody = "{\"Lg\":\"" + type + "\"," + "\"Id\":" + id + "}";
        try {
            Log.d(TAG, "paramBody=" + paramBody);

            String entParamBody = CodingUtils.encode(paramBody).replaceAll("\r|\n", "");
            String url = ApiURL.qpspnewsdtl.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));
            Log.d(TAG, "url=" + url);
            // toJsonParam URI-encodes everything after request=. If the template has no request=
            // marker, the URL is sent as built.
            String urlResult = getUrl(toJsonParam(url));
            Log.d(TAG, "json=" + urlResult);
            org.json.JSONObject jsonObject = new org.json.JSONObject(urlResult);
            int re = jsonObject.getInt("Re");
            // A nonzero Re returns null, so callers must tell null (server refusal) from an empty
            // list (no items) and from DownloadException (transport or parse failure).
            if (re != 0) {
                return null;
            }

            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            JSONArray rt = bodyJS.getJSONArray("Rt");
            List<NewsDetail> details = new ArrayList<NewsDetail>();
            Log.d(TAG, "JSONArray=" + rt.length());
            // org.json's getString throws when a key is missing, so one incomplete item fails the
            // whole call with DownloadException instead of being skipped.
            for (int i = 0; i < rt.length(); i++) {
                org.json.JSONObject detail = rt.getJSONObject(i);
                NewsDetail newsDetail = new NewsDetail();
                newsDetail.Ti = detail.getString("Ti");
                newsDetail.Me = detail.getString("Me");
                newsDetail.Ty = detail.getString("Ty");
                newsDetail.Tx = detail.getString("Tx");
                newsDetail.Im = detail.getString("Im");
                details.add(newsDetail);
            }

            return details;
        } catch (Exception e) {

            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * 查询消息
     *
     * @param startnum 开始数量
     * @param endnum   结束数量
     * @param type     查询消息语言
     */
    public static List<News> getNews(int startnum, int endnum, String type) throws DownloadException {


        String paramBody = "{I:\"" + type + "\"," + "\"Sn\":" + startnum + "," + "\"En\":" + endnum + "}";
        try {
            Log.d(TAG, "paramBody=" + paramBody);


            String entParamBody = CodingUtils.encode(paramBody).replaceAll("\r|\n", "");
            String url = ApiURL.qpspnews.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));
            Log.d(TAG, "url=" + url);
            String urlResult = getUrl(toJsonParam(url));
            Log.d(TAG, "json=" + urlResult);
            org.json.JSONObject jsonObject = new org.json.JSONObject(urlResult);
            int re = jsonObject.getInt("Re");
            // As in getNewsDetail, a nonzero Re gives null and every other failure is wrapped in
            // DownloadException.
            if (re != 0) {
                return null;
            }

            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            JSONArray rt = bodyJS.getJSONArray("Rt");
            List<News> newses = new ArrayList<News>();
            Log.d(TAG, "JSONArray=" + rt.length());
            for (int i = 0; i < rt.length(); i++) {
                org.json.JSONObject news = rt.getJSONObject(i);
                News n = new News();
                n.Id = news.getString("Id");
                n.Tp = news.getString("Tp");
                n.Ti = news.getString("Ti");
                n.Me = news.getString("Me");
                n.Pt = news.getString("Pt");
                n.Im = news.getString("Im");
                newses.add(n);
            }

            return newses;
        } catch (Exception e) {

            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * 注册(SMS)
     *
     * @param context 上下文对象
     * @param cl      车类型
     * @param ma      车牌编号
     * @param mk      车车型
     * @param pn      电话号码
     * @param na      姓名
     * @param Id      身份证
     * @param lg      语言
     * @return 注册结果
     * @throws DownloadException 异常
     */
    public static RegisterResponse registerCat(Context context, String cl, String ma, String mk, String pn, String na,
                                               String Id, String lg) throws DownloadException {


        // Every field is concatenated into JSON without escaping, so a quote in any user-entered
        // value, such as a name, would produce an invalid body.
        String input = "{\"Cl\":\"" + cl + "\"," + "\"Ma\":\"" + ma + "\", " + "\"Mk\":\"" + mk + "\", " + "\"Pn\":\"" + pn + "\"," + "\"Na\":\"" + na + "\"," + "\"Id\":\"" + Id + "\"," + "\"Lg\":\"" + lg + "\"}";
        try {

            Log.d(TAG, "paramBody=" + input);

            String entParamBody = CodingUtils.encode(input).replaceAll("\r|\n", "");

            String url = ApiURL.qsms.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));

            Log.d(TAG, "url=" + url);
            String urlResult = getUrl(toJsonParam(url));

            Log.d(TAG, "json=" + urlResult);
            org.json.JSONObject jsonObject = new org.json.JSONObject(urlResult);
            int re = jsonObject.getInt("Re");
            if (re == 0) {
                return new RegisterResponse(re, context.getString(R.string.register_ok));
            } else {
                // The error text is found by building a resource name from the code, with any
                // minus sign turned into an underscore. Example: Re -3 looks up rerrormsg__3 and
                // Re 5 looks up rerrormsg_5. When getStringIdentifier returns 0 because no such
                // string exists, the generic rerrormsg text is used.
                int identifier = CodeUtils.getStringIdentifier(context,
                        "rerrormsg" + "_" + String.valueOf(re).replace("-", "_"));
                return new RegisterResponse(re, context
                        .getString(identifier != 0 ? identifier : R.string.rerrormsg));
            }


        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }


    /**
     * 获取特征位置信息
     *
     * @throws DownloadException
     */
    public static List<MarkInfo> getMarkInfo(Context context) throws DownloadException {

        try {
            // The URL comes from the string resource maplink, so it can differ by build or locale.
            // The reply is plain JSON: there is no Re check and no decoding, and Body itself is
            // the array.
            String url = context.getResources().getString(R.string.maplink);
            String urlResult = getUrl(url);
            org.json.JSONObject jsonObject = new org.json.JSONObject(urlResult);
            // Each object must carry all twelve keys; a missing one makes org.json throw, and the
            // whole load fails with DownloadException.
            JSONArray body = jsonObject.getJSONArray("Body");
            List<MarkInfo> markInfos = new ArrayList<MarkInfo>();
            for (int i = 0; i < body.length(); i++) {
                org.json.JSONObject markInfo = body.getJSONObject(i);
                MarkInfo mi = new MarkInfo();

                mi.M1 = markInfo.getString("M1");
                mi.M2 = markInfo.getString("M2");
                mi.Na = markInfo.getString("Na");
                mi.Ad = markInfo.getString("Ad");
                mi.Tl = markInfo.getString("Tl");
                mi.Fx = markInfo.getString("Fx");
                mi.Ma = markInfo.getString("Ma");
                mi.Oh = markInfo.getString("Oh");
                mi.Re = markInfo.getString("Re");
                mi.Ig = markInfo.getString("Ig");
                // Latitude and longitude are read with getDouble, which also accepts numeric
                // strings; every other field is read as text.
                mi.La = markInfo.getDouble("La");
                mi.Lo = markInfo.getDouble("Lo");
                markInfos.add(mi);
            }
            return markInfos;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * Posts url with the map as syncPostForm's second argument and returns the body text, letting
     * an IOException propagate.
     */
    public static String getUrl(String url, Map<String, String> headers) throws IOException {
        return OkHttpUtils.getInstance().syncPostForm(url, headers);
    }


    /**
     * Same post with null as the second argument. Nearly all synchronous lookups here go through
     * this overload.
     */
    public static String getUrl(String url) throws IOException {

        return OkHttpUtils.getInstance().syncPostForm(url, null);
    }


    /**
     * 获取广告
     */
    public static List<Banner> getBanner(Context context) throws DownloadException {

        try {
            // The banner list URL comes from a string resource. The reply's Body is read directly
            // as an array with no Re check, and each element's Hr goes to banner.url and its Ur to
            // banner.image.
            String url = context.getString(R.string.banner_url);
            String json = getUrl(url);
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            JSONArray body = jsonObject.getJSONArray("Body");
            List<Banner> banners = new ArrayList<Banner>();
            for (int i = 0; i < body.length(); i++) {
                Banner banner = new Banner();
                org.json.JSONObject o = body.getJSONObject(i);
                banner.url = o.getString("Hr");
                banner.image = o.getString("Ur");
                banners.add(banner);
            }

            return banners;


        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);

        }
    }

    /**
     * 获取版本
     */
    public static Version getVersion() {

        // Returns null on any failure, including a missing Data object or key, a non-string value
        // or a Version that Float.valueOf rejects, so callers must check for null before comparing
        // versions.
        Version version = null;
        try {
            String json = getUrl(ApiURL.versionUrl);
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            org.json.JSONObject data = (org.json.JSONObject) jsonObject.get("Data");
            String v = (String) data.get("Version");
            String link = (String) data.get("Link");
            String forceUpdate = (String) data.get("ForceUpdate");
            version = new Version();
            // The version is parsed as a float, so 1.10 becomes 1.1 and ranks below 1.2, and
            // version numbers with more than one dot fail to parse.
            version.setVersion(Float.valueOf(v));
            version.setLink(link);
            version.setForceUpdate(forceUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 修改 Android Device ID to url qPortStatusUrl = ANDROID_ID
     *
     * @param deviceId 设备id
     */
    public static void updateAndroidDeviceId(String deviceId) {

        // Puts the device id into every ApiURL template that carries the #ANDROID_ID# placeholder.
        // It must run before any request built from those templates.
        try {
            // replace changes the template itself, so once the placeholder is gone a second call
            // with another id has no effect. A null deviceId makes replace throw; the exception is
            // caught and printed, and every template from that point on keeps its placeholder.
            ApiURL.qPortStatusUrl = ApiURL.qPortStatusUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qPortOTimeUrl = ApiURL.qPortOTimeUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qTicketUrl = ApiURL.qTicketUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qTicketList = ApiURL.qTicketList.replace("#ANDROID_ID#", deviceId);
            ApiURL.lGpsUrl = ApiURL.lGpsUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.installLogUrl = ApiURL.installLogUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.LopenUrl = ApiURL.LopenUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qVehicleUrl = ApiURL.qVehicleUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qPayTicketsUrl = ApiURL.qPayTicketsUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qPayTicket = ApiURL.qPayTicket.replace("#ANDROID_ID#", deviceId);
            ApiURL.qDupTxUrl = ApiURL.qDupTxUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qGetTxIDUrl = ApiURL.qGetTxIDUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.qePayStsUrl = ApiURL.qePayStsUrl.replace("#ANDROID_ID#", deviceId);
            ApiURL.G01_API = ApiURL.G01_API.replace("#ANDROID_ID#", deviceId);
            ApiURL.G02_API = ApiURL.G02_API.replace("#ANDROID_ID#", deviceId);
            ApiURL.G03_API = ApiURL.G03_API.replace("#ANDROID_ID#", deviceId);
            ApiURL.SMS_API = ApiURL.SMS_API.replace("#ANDROID_ID#", deviceId);
            ApiURL.UPLOAD_IMAGE_API = ApiURL.UPLOAD_IMAGE_API.replace("#ANDROID_ID#",deviceId);
            ApiURL.COMPLAINT_OR_PRAISE_API = ApiURL.COMPLAINT_OR_PRAISE_API.replace("#ANDROID_ID#",deviceId);
            ApiURL.VERIFY_SMS_API = ApiURL.VERIFY_SMS_API.replace("#ANDROID_ID#",deviceId);
            ApiURL.QUERY_CASE_MOBILE_API = ApiURL.QUERY_CASE_MOBILE_API.replace("#ANDROID_ID#",deviceId);
            ApiURL.QUERY_CASE_FID_API = ApiURL.QUERY_CASE_FID_API.replace("#ANDROID_ID#",deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches port operating times and returns them as a list of string maps. It returns null when
     * Re is not 0, when Rs is not the text true, on an empty or missing Rt, or on any exception.
     * The list entries are raw Maps with only the listed keys that each item actually has.
     */
    public static List _getQPortOTime() throws DownloadException {
        List list = null;
        try {
            String json = getUrl(toJsonParam(ApiURL.qPortOTimeUrl));
            org.json.JSONObject o = new org.json.JSONObject(json);

            String Re = JsonUtils.isEmptyString(o, "Re");
            // list is still null here, so this early return also yields null.
            if (!"0".equals(Re)) {

                return list;
            }
            String Body = (String) o.get("Body");
            String bodyJson = CodingUtils.decode(Body);
            org.json.JSONObject data = new org.json.JSONObject(bodyJson);


            String Rs = JsonUtils.isEmptyString(data, "Rs");
            if (!"true".equals(Rs))
                return null;
            JSONArray jsonArray = JsonUtils.isEmptyJSONArray(data, "Rt");
            if (jsonArray != null && jsonArray.length() > 0) {
                String[] keys = {"Pn","Ot","Ct","Sr","Cr","Cm","Pm"};
                list = getListByJSONArray(jsonArray,keys);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return list;
    }

    /**
     * Builds a fresh OkHttp client with 15-second connect, write and read timeouts.
     */
    private OkHttpClient getOkHttp() {

        return new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .build();
    }


    /**
     * Performs a blocking GET with a default OkHttp client and returns the body text only for HTTP
     * 200. Other statuses and IOExceptions give null. Because execute() blocks, Android rejects a
     * call on the main thread with NetworkOnMainThreadException.
     */
    public static String syncGetForm(String url) throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            int code = response.code();
            if (code == 200) {
                return response.body().string();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the body after string() has already read it, and also on
            // non-200 replies, so the connection is always released.
            if (response != null)
                response.body().close();
        }
        return null;
    }

    /**
     * Sends orderId and price as raw query parameters to CREATE_BOC_CASHIER_API and parses the
     * reply with fastjson. A null reply from syncGetForm gives a null result; parse errors
     * propagate out of the task.
     */
    public static void createBocCashier(String orderId,String price, SimpleCallback callback){
        ThreadUtils.executeUI(callback, tag -> {
            try {
                String result=syncGetForm(ApiURL.CREATE_BOC_CASHIER_API+"?out_trade_no="+orderId+"&total_amount="+price);
                System.out.println(result);
                return JSONObject.parseObject(result);
            } catch (Exception e) {
               throw e;
            }
        });

    }



    /**
     * 获取交通罚款列表
     */
    public static Map getQTicketListUrl(String number, String bodyNumber, String type, String hzmb) throws DownloadException {
        // Lists traffic fines for a vehicle. The returned map has action 1 with a list of string
        // maps, or action 0, with errorMsg set to the Re code, or to 8 when the list came back
        // empty. When Rt is absent the map is returned without an action entry at all. Transport
        // and parse failures become DownloadException.
        Map<String, Object> map = new HashMap<String, Object>();
        RqTicketBean rqTicketBean = new RqTicketBean();
        rqTicketBean.setCl(type);
        rqTicketBean.setMa(number.trim());
        rqTicketBean.setMk(bodyNumber);
        if(hzmb != null)
            rqTicketBean.setHZMB(hzmb);
        try {
            String entParam = null;
            // With encoding off, the JSON goes into the template raw, with each double quote
            // escaped by a backslash. Example: {"Cl":"M"} becomes {\"Cl\":\"M\"}. With encoding
            // on, it passes through CodingUtils.encode and line breaks are removed.
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqTicketBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqTicketBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qTicketList.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            Log.d("QTicketList", "QTicketList is " + result);
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            // The Re check compares trimmed text, so both a numeric 0 and the string "0" count as
            // success.
            if(!jsonObject.has("Re")){
                map.put("action","0");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action","0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS ;
            // The reply's own Enc flag decides whether Body must be decoded. getBoolean throws
            // when Enc is missing, and the outer catch turns that into DownloadException.
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            // Rs is tested by looking for true in its text form, so both a boolean true and the
            // string "true" pass.
            if (!bodyJS.has("Rs") || bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action","0");
                return map;
            }

            JSONArray jsonArray = JsonUtils.isEmptyJSONArray( bodyJS,"Rt");
            if (jsonArray != null) {
                // Rc and Rp appear twice; the second copy only writes the same value again.
                String[] keys = {"No","Id","Li","Lc","Lp","Rc","Rp","Ta","Tp","Rc","Rp","P1","P2","Ip","Msg","MsgP"};
                List list = getListByJSONArray(jsonArray,keys);
                if(!CollectionUtils.isEmpty(list)){
                    map.put("action","1");
                    map.put("list",list);
                }else{
                    map.put("action","0");
                    map.put("errorMsg","8");
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }


    public static void main(String[] args) throws IOException {
    }

    /**
     * Checks whether a vehicle has fines. The map's action is 2 when the first Rt item's St is 0;
     * otherwise it is 3, with st and Op copied in. It is 0 on any rejection or malformed item.
     * Only the first Rt entry is read.
     */
    public static Map getQTicketUrl(String number, String type) throws DownloadException {
        Map<String, Object> map = new HashMap<String, Object>();
        RqTicketBean rqTicketBean = new RqTicketBean();
        rqTicketBean.setCl(type);
        rqTicketBean.setMa(number.trim());
        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqTicketBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqTicketBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qTicketUrl.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action", "0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if (!bodyJS.has("Rs") || bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action", "0");
                return map;
            }
            try {
                JSONArray Rt = (JSONArray) bodyJS.get("Rt");
                // Unlike the three-argument overload, a missing Op throws here, and the inner
                // catch turns that into action 0 even when St was readable.
                String St = ((org.json.JSONObject)Rt.get(0)).get("St").toString();
                String Op = ((org.json.JSONObject)Rt.get(0)).get("Op").toString();
                if("0".equals(St)){
                    map.put("action", "2");
                }else{
                    map.put("action", "3");
                    map.put("st", St);
                    map.put("Op", Op);
                    // When the item carries HZMB, a new vehicle record is stored in GlobalStore,
                    // replacing any previous choice. It holds the untrimmed number as passed in,
                    // the type and the HZMB value. Screens opened later read this shared state.
                    if(((org.json.JSONObject)Rt.get(0)).has("HZMB")){
                        GlobalStore.getInstance().curChooseCarInfo = new RpRepeatCarInfoBean();
                        GlobalStore.getInstance().curChooseCarInfo.setHZMBTYPE(((org.json.JSONObject)Rt.get(0)).getString("HZMB"));
                        GlobalStore.getInstance().curChooseCarInfo.setMATRICULA(number);
                        GlobalStore.getInstance().curChooseCarInfo.setMODEL(type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("action", "0");
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    public static String toJsonParam(String url) {
        int i = url.indexOf("request=");
        if (i==-1) return url;
        String base = StringUtils.substringBefore(url,"request=");
        String request = StringUtils.substringAfterLast(url,"request=");
        request = CodeUtils.encodeURIComponent(request);
        return base+"request=" + request;
    }

    /**
     * 按罚单号查询待支付的交通罚款
     */
    public static Map getQPayTicketUrl(String ticket, String key, boolean isList) throws DownloadException {
        // Looks up payable fines by fine number and key. The map's action is 1 with a list of
        // string maps when isList is true. Otherwise it is 100, with typed RpPayTicketBean objects
        // and the session key saved in GlobalStore. Both the fine number and the key are
        // concatenated into the body without escaping.
        final String queryBody = "{\"Tk\":\"" + ticket + "\", \"Key\":\"" + key + "\"}";

        Map<String, Object> map = new HashMap<String, Object>();

        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = queryBody.replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(queryBody);
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qPayTicket.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }else if(jsonObject.get("Re").toString().trim().equals("-1")){
                map.put("action", "0");
                map.put("errorMsg", "8");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                map.put("action", "0");
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }

            // Without Rt, an Rs value of exactly 2 is reported as errorMsg rs2; any other case is
            // a plain action 0.
            if (!bodyJS.has("Rt")) {
                if(bodyJS.has("Rs")){
                    if(bodyJS.get("Rs").toString().equals("2")){
                        map.put("action", "0");
                        map.put("errorMsg", "rs2");
                    }else{
                        map.put("action", "0");
                    }
                }else{
                    map.put("action", "0");
                }
                return map;
            } else if (!bodyJS.getBoolean("Rs")){
                map.put("action", "0");
                return map;
            }

            JSONArray jsonArray = JsonUtils.isEmptyJSONArray( bodyJS,"Rt");
            if (jsonArray != null) {
                String[] keys = {"No","Id","Li","Lc","Lp","Rc","Rp","Ta","Tp","Rc","Rp","P1","P2","Ip","Msg","MsgP"};
                List list = getListByJSONArray(jsonArray,keys);
                if(!CollectionUtils.isEmpty(list)){
                    // isList chooses the result shape: a list of string maps for list screens, or
                    // typed beans plus the session key for the payment flow.
                    if(isList) {
                        map.put("action", "1");
                        map.put("list", list);
                    }else{
                        map.put("action", "100");
                        if(bodyJS.has("Sk")){
                            // The session key is kept in GlobalStore for the later getQGetTxIDUrl
                            // request. If Sk is absent, any previously stored key stays in place.
                            GlobalStore.getInstance().sessionKey = bodyJS.getString("Sk");
                        }
                        map.put(ConstValue.KEY_PAY_TICKET_INFO, com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(), RpPayTicketBean.class));
                    }
                }else{
                    map.put("action", "0");
                    map.put("errorMsg", "8");
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * 将 jsonArray 按照keys封装为List<Map<String, String>>
     */
    private static List getListByJSONArray(JSONArray jsonArray,String[] keys) throws JSONException {

        // Turns each array element into a HashMap holding only the listed keys that the element
        // contains, with every value converted by toString. Example: {"No":"A1","Ta":50} with keys
        // No, Ta and Tp gives {No=A1, Ta=50}. An element that is not a JSON object causes a
        // ClassCastException.
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); ++i) {
            Map<String, String> map = new HashMap<String, String>();
            org.json.JSONObject o = (org.json.JSONObject) jsonArray.get(i);
            putKeys(o, map, keys);
            list.add(map);
        }

        return list;
    }

    private static void putKeys(org.json.JSONObject o, Map<String, String> map, String[] keys) throws JSONException {
        for (int j = 0; j < keys.length; ++j) {
            put(o, map, keys[j]);
        }
    }

    /**
     * Absent keys are skipped, not stored as null, so callers must use containsKey or handle null
     * from get. A JSON null is stored as the text null.
     */
    private static void put(org.json.JSONObject o, Map<String, String> map, String key) throws JSONException {
        if (o.has(key)) {
            map.put(key, o.get(key).toString());
        }
    }

    /**
     * Pn String 卡口 Id String 图像识别编号 St String 状态 0 正常 1 故障 Vt String
     * 车道属性 Ti String 平均车速 Os String 车数 Mp String 小车专用 Mc String 大车专用
     */
    public static List getQPortStatus() throws DownloadException {
        // Unlike the other lookups, this one has no Re or Enc check: Body is always decoded. Any
        // failure, an Rs without true or a missing Rt returns null, so callers cannot tell an
        // error from no data.
        try {
            String urlResult = getUrl(toJsonParam(ApiURL.qPortStatusUrl));
            org.json.JSONObject jsonResult = new org.json.JSONObject(urlResult);
            String Body = (String) jsonResult.get("Body");
            String bodyJson = CodingUtils.decode(Body);
            org.json.JSONObject o = new org.json.JSONObject(bodyJson);
            if (!o.has("Rs") || o.get("Rs").toString().indexOf("true") == -1) {

                return null;
            }

            JSONArray rt = JsonUtils.isEmptyJSONArray( o,"Rt");
            if(rt != null){
                String[] keys = {"Pn","Id","St","Vt","Ti","Os","Mp","Mc"};
                return getListByJSONArray(rt,keys);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 拼接罚单图片地址
     */
    public static String getTicketIMG(String PhotoID, String m, String k, String c) {
        // Builds a fine-photo URL by filling the PhotoID, m, k and c placeholders of
        // qTicketIMGUrl. Any exception, such as a null argument, gives null.
        try {
            final String url = ApiURL.qTicketIMGUrl.replace("#PhotoID#", PhotoID).replace("#m#", m).replace("#k#", k);
            // The pedestrian and HK-car category constants both map to X. C and M are recomputed
            // from the plate, and any other c is used unchanged.
            if(c.equals(ConstValue.KEY_QueryTicket_Indictment_Pedestrian) || c.equals(ConstValue.KEY_QueryTicket_Indictment_HKCar)) {
                c = "X";
            }else if("C".equals(c) || "M".equals(c)){
                // For C or M, the first two letters of the plate decide the result,
                // case-insensitively. Example: m cm1234 gives CM and so C, while ab1234 gives M. A
                // plate shorter than two characters makes substring throw, so the method returns
                // null.
                String mark = m.substring(0, 2).toUpperCase();
                if(mark.equals("CM")){
                    c = "C";
                }else{
                    c = "M";
                }
            }

            String imageUrl = url.replace("#c#", c);
            Log.d("getTicketIMG" ,"getTicketIMG is " + imageUrl);
            return imageUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上报 Lopen 记录（Nw、Pn）
     */
    public static void sendLopenUrl(String Nw, String Pn) {
        // Sends Nw and Pn to LopenUrl and discards the reply. Errors are only printed, so callers
        // never learn whether the report arrived.
        try {
            final String body = "{\"Nw\":\"" + Nw + "\",\"Pn\":\"" + Pn + "\"}";
            Log.i(Application.logTag, "DataUtils sendGPSInfo sendLopenUrl" + body);
            String entParamBody = CodingUtils.encode(body).replaceAll("\r|\n", "");
            String url = ApiURL.LopenUrl.replace("#Body#", entParamBody);
            getUrl(toJsonParam(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过图片地址获取图片bitmap
     *
     * @param url 图片地址
     */
    public static Bitmap getBitmapByUrl(String url) throws IOException {
        // Downloads and decodes an image with a fresh OkHttp client. try-with-resources closes the
        // response after decoding. decodeStream returns null when the bytes are not an image, and
        // the blocking execute() must not run on Android's main thread.
        final Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            InputStream input = response.body().byteStream();
            return BitmapFactory.decodeStream(input);
        }
    }

    // 安装记录

    public static void sendInstallLog(String Pm, String Sv, String Pv) throws Exception {
        // Sends the three values to installLogUrl. Unlike the other report methods, any failure is
        // rethrown as a bare Exception, and the original cause is only printed.
        try {
            final String body = "{\"Pm\":\"" + Pm + "\",\"Sv\":\"" + Sv + "\",\"Pv\":\"" + Pv + "\"}";
            Log.i(Application.logTag, "DataUtils sendInstallLog paramBody" + body);
            String entParamBody = CodingUtils.encode(body).replaceAll("\r|\n", "");
            String url = ApiURL.installLogUrl.replace("#Body#", entParamBody);
            getUrl(toJsonParam(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }
    }

    /**
     * Ti is String GPS的取回時間 La is Float 緯度 Lo is Float 經度
     */
    public static void sendGPSInfo(double La, double Lo) {
        try {
            // The timestamp is local time in the yyyy/MM/dd HH:mm:ss format. Lo and La are written
            // as unquoted numbers with Lo first. Example: La 1.5 and Lo 2.25 give
            // {"Ti":"…","Lo":2.25,"La":1.5}. Errors are only printed.
            String Ti = DateHelper.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss");
            final String body = "{\"Ti\":\"" + Ti + "\",\"Lo\":" + Lo + ",\"La\":" + La + "}";
            Log.i(Application.logTag, "DataUtils sendGPSInfo paramBody" + body);
            String entParamBody = CodingUtils.encode(body).replaceAll("\r|\n", "");
            String url = ApiURL.lGpsUrl.replace("#Body#", entParamBody);
            getUrl(toJsonParam(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Map getRepeatCarInfo(String number, String type) throws DownloadException {
        // Asks qVehicleUrl for matching vehicle records. On success the map has action
        // KEY_GET_REPEAT_SUCCESS and the parsed RpRepeatCarInfoBean list; a rejection or an
        // unparsable Rt gives action 0. A missing Rt serializes as null, which fastjson parses to
        // a null list, still under the success action.
        Map<String, Object> map = new HashMap<String, Object>();
        RqTicketBean rqTicketBean = new RqTicketBean();
        rqTicketBean.setCl(type);
        rqTicketBean.setMa(number.trim());
        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqTicketBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqTicketBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qVehicleUrl.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }
            else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action", "0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if (!bodyJS.has("Rs") || bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action", "0");
                return map;
            }

            try {
                // Rt is converted back to text and parsed by fastjson into beans, bridging from
                // org.json to the typed classes.
                final List<RpRepeatCarInfoBean> carInfoBeans = com.alibaba.fastjson.JSONArray.parseArray(String.valueOf(bodyJS.get("Rt")), RpRepeatCarInfoBean.class);
                map.put("action", String.valueOf(ConstValue.KEY_GET_REPEAT_SUCCESS));
                map.put(ConstValue.KEY_REPEAT_CAR_INFO, carInfoBeans);
            } catch (Exception e) {
                e.printStackTrace();
                map.put("action", "0");
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * Same fine check as the two-argument overload, but it also sends HZMB when given and does not
     * touch GlobalStore.
     */
    public static Map getQTicketUrl(String number, String type, String hzmb) throws DownloadException {
        Map<String, Object> map = new HashMap<String, Object>();
        RqTicketBean rqTicketBean = new RqTicketBean();
        rqTicketBean.setCl(type);
        rqTicketBean.setMa(number.trim());
        if(hzmb != null)
            rqTicketBean.setHZMB(hzmb);
        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqTicketBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqTicketBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qTicketUrl.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action", "0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if (!bodyJS.has("Rs") || bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action", "0");
                return map;
            }

            try {
                JSONArray Rt = (JSONArray) bodyJS.get("Rt");
                String St = ((org.json.JSONObject)Rt.get(0)).get("St").toString();
                // Op defaults to N when the item lacks it, so a readable St alone is enough for
                // action 3.
                String Op = "N";
                if(((org.json.JSONObject)Rt.get(0)).has("Op"))
                    Op = ((org.json.JSONObject)Rt.get(0)).get("Op").toString();
                if("0".equals(St)){
                    map.put("action", "2");
                }else{
                    map.put("action", "3");
                    map.put("st", St);
                    map.put("Op", Op);
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("action", "0");
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * 按车辆查询待支付的交通罚款
     */
    public static Map getQPayTicketUrl(String number, String bodyNumber, String type, String hzmb) throws DownloadException {
        // Looks up payable fines by vehicle. An empty Rt gives action 2, meaning nothing to pay. A
        // non-empty Rt gives action 100, with typed beans under KEY_PAY_TICKET_INFO and the
        // session key stored in GlobalStore. A missing Rt throws on the cast and gives action 0.
        Map<String, Object> map = new HashMap<String, Object>();
        RqTicketBean rqTicketBean = new RqTicketBean();
        rqTicketBean.setCl(type);
        rqTicketBean.setMa(number.trim());
        rqTicketBean.setMk(bodyNumber);
        // HZMB is always present in the request, as an empty string when not given, whereas the
        // fine-check methods leave it out when null.
        if(hzmb != null){
            rqTicketBean.setHZMB(hzmb);
        }else{
            rqTicketBean.setHZMB("");
        }
        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqTicketBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqTicketBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qPayTicketsUrl.replace("#Body#", entParam);
            Log.d("QPayTicket" ,"getQPayTicketUrl url is " + url);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            Log.d("QPayTicket" ,"getQPayTicketUrl json is " + result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action", "0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if (!bodyJS.has("Rs") || bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action", "0");
                return map;
            }

            try {
                JSONArray Rt = (JSONArray) bodyJS.get("Rt");
                if(Rt != null){
                    if(Rt.length() == 0){
                        map.put("action", "2");
                    }else{
                        map.put("action", "100");
                        // As in the fine-number lookup, the session key is saved for the later
                        // transaction-id request.
                        if(bodyJS.has("Sk")){
                            GlobalStore.getInstance().sessionKey = bodyJS.getString("Sk");
                        }
                        map.put(ConstValue.KEY_PAY_TICKET_INFO, com.alibaba.fastjson.JSONArray.parseArray(Rt.toString(), RpPayTicketBean.class));
                    }
                }else{
                    map.put("action", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("action", "0");
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }


    /**
     * Checks for a duplicate payment risk. When Rs is present, the map has action 101 and the Rs
     * boolean under KEY_DUP_TICKET_REPEAT; a non-boolean Rs makes getBoolean throw, which becomes
     * DownloadException.
     */
    public static Map getRepeatRiskUrl(String number, String type) throws DownloadException {
        Map<String, Object> map = new HashMap<String, Object>();
        RqTicketBean rqTicketBean = new RqTicketBean();
        rqTicketBean.setCl(type);
        rqTicketBean.setMa(number.trim());
        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqTicketBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqTicketBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qDupTxUrl.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action", "0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if (!bodyJS.has("Rs") && bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action", "0");
                return map;
            }

            // When Rs is absent the map is returned without an action entry.
            if(bodyJS.has("Rs")){
                map.put("action", "101");
                map.put(ConstValue.KEY_DUP_TICKET_REPEAT, bodyJS.getBoolean("Rs"));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * Runs the synchronous transaction-id request in the background, using the callback's activity
     * as the Context for the IP lookup, and delivers the map to the callback.
     */
    public static void getQGetTxIDUrl(String name, String phone, String language, String sessionKey, String rowIds, String email, SimpleCallback callback) {
        ThreadUtils.executeUI(callback, tag -> {
            try {
                return getQGetTxIDUrl(callback.activity,name,phone,language,sessionKey,rowIds,email);
            } catch (Exception e) {
               throw e;
            }
        });
    }

    /**
     * @param name 名字
     * @param phone 手机
     * @param language 语言 C=中文，P=葡文
     * @param sessionKey 会话Key
     * @param rowIds RowIDs
     * @param email 电邮
     * @throws DownloadException
     */
    public static Map getQGetTxIDUrl(Context context, String name, String phone, String language, String sessionKey, String rowIds, String email) throws DownloadException {
        // Requests a payment transaction id for the fines selected in rowIds, using the session
        // key saved by an earlier pay-fine lookup. Action 102 carries TXID and AMT from the first
        // Rt item, and an empty Rt gives action 2. Rejections and malformed items give action 0.
        Map<String, Object> map = new HashMap<String, Object>();
        String ip = NetWorkUtils.getIPAddress(context);
        // The device's own address is required: without it, no request is sent and
        // DownloadException is thrown at once.
        if(ip == null){
            throw new DownloadException(new Exception());
        }
        RqQGetTxIdBean rqQGetTxIdBean = new RqQGetTxIdBean();
        rqQGetTxIdBean.setIp(ip);
        rqQGetTxIdBean.setNa(name);
        rqQGetTxIdBean.setPh(phone);
        rqQGetTxIdBean.setLg(language);
        rqQGetTxIdBean.setSk(sessionKey);
        rqQGetTxIdBean.setRowIDs(rowIds);
        rqQGetTxIdBean.setEm(email);

        try {
            String entParam = null;
            if (!ApiURL.enc) {
                entParam = JSON.toJSONString(rqQGetTxIdBean).replaceAll("\"", "\\\\\"");
            } else {
                entParam = CodingUtils.encode(JSON.toJSONString(rqQGetTxIdBean));
                entParam = entParam.replaceAll("\r|\n", "");
            }

            String url = ApiURL.qGetTxIDUrl.replace("#Body#", entParam);
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if(!jsonObject.has("Re")){
                map.put("action", "0");
                return map;
            }else if(!jsonObject.get("Re").toString().trim().equals("0")){
                String reNum = jsonObject.get("Re").toString().trim();
                map.put("action", "0");
                map.put("errorMsg",reNum);
                return map;
            }
            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if (!bodyJS.has("Rs") || bodyJS.get("Rs").toString().indexOf("true") == -1) {
                map.put("action", "0");
                return map;
            }

            try {
                JSONArray Rt = (JSONArray) bodyJS.get("Rt");
                if(Rt != null){
                    if(Rt.length() == 0){
                        map.put("action", "2");
                    }else{
                        map.put("action", "102");
                        // Only the first Rt item is read, and both TXID and AMT must be present;
                        // otherwise the inner catch turns the result into action 0.
                        String TXID = ((org.json.JSONObject)Rt.get(0)).get("TXID").toString();
                        String AMT = ((org.json.JSONObject)Rt.get(0)).get("AMT").toString();
                        map.put(ConstValue.KEY_TXID,TXID);
                        map.put(ConstValue.KEY_AMT,AMT);
                    }
                }else{
                    map.put("action", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("action", "0");
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }


    /**
     * Fetches payment-system status with an empty JSON body. When Re is 0, Body is parsed as plain
     * JSON with no decoding, and the bean is stored in GlobalStore.curQePaystsBean for other
     * screens. Any other Re returns false and leaves the stored bean unchanged.
     */
    public static boolean getQePaySys() throws DownloadException {
        try {
            String url = ApiURL.qePayStsUrl.replace("#Body#", CodeUtils.encodeURIComponent("{}"));
            String result = getUrl(toJsonParam(url));
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            if (jsonObject.getInt("Re") == 0) {
                RpQePayStsBean rpQePayStsBean = JSON.parseObject((String) jsonObject.get("Body"), RpQePayStsBean.class);
                GlobalStore.getInstance().curQePaystsBean = rpQePayStsBean;
                System.out.println("getQePaySys result is " + rpQePayStsBean);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
    }

    /**
     * 查询起诉书
     *
     */
    public static String getQIndictmentFirst(String ticket) throws DownloadException {
        // Checks whether an indictment exists for a fine number and returns the Rs code as text.
        // Rs values 0, -1, 1 and 2 are returned as they are; 999 covers a nonzero Re, a missing Rs
        // or any other Rs value. Transport and parse failures become DownloadException.
        String queryBody = "{\"Tk\":\"" + ticket + "\"}";
        try {
            String entParamBody = queryBody;
            if(!ApiURL.enc){
                entParamBody = entParamBody.replaceAll("\"", "\\\\\"");
            }else{
                entParamBody = CodingUtils.encode(queryBody).replaceAll("\r|\n", "");
            }
            Log.d(TAG, "paramBody=" + queryBody);
            String url = ApiURL.QUERY_INDICTMENT_First_API.replace("#Body#", CodeUtils.encodeURIComponent(entParamBody));
            Log.d(TAG, "url=" + url);
            String urlResult = getUrl(toJsonParam(url));
            Log.d(TAG, "json=" + urlResult);
            org.json.JSONObject jsonObject = new org.json.JSONObject(urlResult);
            int re = jsonObject.getInt("Re");
            if (re != 0) {
                return "999";
            }

            String body = (String) jsonObject.get("Body");
            org.json.JSONObject bodyJS;
            if(jsonObject.getBoolean("Enc")){
                bodyJS = new org.json.JSONObject(CodingUtils.decode(body));
            }else{
                bodyJS = new org.json.JSONObject(body);
            }
            if(bodyJS.has("Rs")){

                // Rs is compared through its text form, so a numeric 0 and the string "0" select
                // the same case.
                switch (bodyJS.get("Rs").toString()){
                    case "0":{
                        return "0";
                    }
                    case "-1":{
                        return "-1";
                    }
                    case "1":{
                        return "1";

                    }
                    case "2":{
                        return "2";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(e);
        }
        return "999";
    }


}
