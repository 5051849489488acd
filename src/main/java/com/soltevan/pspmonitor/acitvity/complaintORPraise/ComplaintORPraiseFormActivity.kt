/*
 * Collects a complaint or praise for one category: the phone number with its SMS code, whether a
 * reply is wanted, an optional name, the area, the street, the text and up to three photos. The
 * category comes in as an ItemMenu extra, or as separate Id and name extras. The street is picked
 * in ComplaintORPraiseStreetActivity, which is launched with the area and answers through
 * streetLauncher. Photos come from PictureSelector and are previewed through UilImageEngine.
 * submit checks the fields, sends them through DataUtils.submitComplaintOrPraiseS02 and, on
 * success, opens the result screen with the returned FID.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.fastjson.JSONObject
import com.github.calneto.android.common.net.SimpleCallback
import com.hjq.toast.ToastUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.soltevan.pspmonitor.ActivityUtils
import com.soltevan.pspmonitor.api.DataUtils
import com.soltevan.pspmonitor.beans.praise.ItemMenu
import com.soltevan.pspmonitor.utils.pictureSelector.ImageFileCompressEngine
import gov.fsm.cpsp.R
import org.apache.commons.lang3.StringUtils

//投诉/表扬表单
class ComplaintORPraiseFormActivity : ComplaintORPraiseBasicActivity() {

    /**
     * Set in onCreate before anything reads it; its id is sent as CaseType and its fitName becomes
     * the title.
     */
    lateinit var itemMenu: ItemMenu
    // "macau" or "other", the filter ComplaintORPraiseStreetActivity expects
    var area: String? = null
    /**
     * Set only from the street screen's result, and cleared whenever the area changes.
     */
    var street: String? = null
    /**
     * The current selection is handed back to PictureSelector so the gallery opens with it ticked,
     * and each result replaces it whole.
     */
    var photos: ArrayList<LocalMedia> = ArrayList()
    /**
     * Passed to setMaxSelectNum; photos chosen earlier count toward the limit because they come
     * back through setSelectedData.
     */
    val MAX_PHOTOS = 3
    val imageEngine = UilImageEngine()

    /**
     * Registered as a field initializer, before the activity starts, as the Activity Result API
     * requires. Any result other than RESULT_OK leaves the street unchanged.
     */
    val streetLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result without the extra sets street to null, and submit then rejects it.
            street = result.data?.getStringExtra("street")
            findViewById<TextView>(R.id.text_street).text = street
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_form)
        isBack = true
        // The older ComplaintORPraiseIndexActivity names its category by "Id" and "name" instead.
        itemMenu = intent.getSerializableExtra("itemMenu") as ItemMenu? ?: ItemMenu().apply {
            id = intent.getStringExtra("Id")
            Ch = intent.getStringExtra("name")
            // The older extras carry only one name, so it is used for both Ch and Pt.
            Pt = Ch
        }
        ActivityUtils.setTitle(this, itemMenu.fitName)

        findViewById<RadioGroup>(R.id.area_group).setOnCheckedChangeListener { _, checkedId ->
            area = if (checkedId == R.id.area_macau) "macau" else "other"
            // The streets are listed by area, so a street of the other area is dropped.
            street = null
            findViewById<TextView>(R.id.text_street).text = ""
        }
        // The street list depends on the area, so the picker does not open until an area is
        // chosen.
        findViewById<TextView>(R.id.text_street).setOnClickListener {
            if (area == null) {
                ToastUtils.show(R.string.form_verify_choose_area)
                return@setOnClickListener
            }
            val intent = Intent()
            intent.setClass(this, ComplaintORPraiseStreetActivity::class.java)
            intent.putExtra("area", area)
            streetLauncher.launch(intent)
        }

        //获取短信验证码
        findViewById<TextView>(R.id.get_sms_code).setOnClickListener { requestSmsCode() }

        // Picked images are compressed by ImageFileCompressEngine. A result replaces the whole
        // list, and a cancel keeps the list as it was.
        findViewById<TextView>(R.id.add_photo).setOnClickListener {
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(imageEngine)
                .setCompressEngine(ImageFileCompressEngine())
                .setMaxSelectNum(MAX_PHOTOS)
                .setSelectedData(photos)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        photos = result
                        showPhotos()
                    }

                    override fun onCancel() {}
                })
        }

        findViewById<TextView>(R.id.submit).setOnClickListener { submit() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { finish() }
    }

    fun showPhotos() {
        val photoContent = findViewById<LinearLayout>(R.id.photo_content)
        // The row is rebuilt from scratch on each result, so photos the user unticked disappear as
        // well.
        photoContent.removeAllViews()
        photos.forEach { media ->
            val imageView = layoutInflater.inflate(R.layout.complaint_or_praise_form_photo, photoContent, false) as ImageView
            imageEngine.loadGridImage(this, media.availablePath, imageView)
            photoContent.addView(imageView)
        }
    }

    fun submit() {
        val mobile = findViewById<EditText>(R.id.text_mobile).text.toString().trim()
        // The checks run in screen order and return at the first failure, so each tap shows only
        // one message.
        if (!isMobile(mobile)) {
            markRequired(R.id.text_mobile, R.string.form_verify_enter_correct_phone)
            return
        }
        val vcode = findViewById<EditText>(R.id.text_vocde).text.toString().trim()
        if (StringUtils.isBlank(vcode)) {
            markRequired(R.id.text_vocde, R.string.form_verify_enter_vcode)
            return
        }
        val replyId = findViewById<RadioGroup>(R.id.reply_group).checkedRadioButtonId
        // RadioGroup reports -1 when no button is checked.
        if (replyId == -1) {
            ToastUtils.show(R.string.form_verify_choose_reply)
            return
        }
        if (area == null) {
            ToastUtils.show(R.string.form_verify_choose_area)
            return
        }
        // isBlank also covers null, which is the state right after an area change.
        if (StringUtils.isBlank(street)) {
            ToastUtils.show(R.string.form_verify_choose_street)
            return
        }
        val content = findViewById<EditText>(R.id.text_content).text.toString().trim()
        if (StringUtils.isBlank(content)) {
            markRequired(R.id.text_content, R.string.form_verify_enter_content)
            return
        }

        val body = JSONObject()
        body.put("Ph", mobile)
        body.put("Vc", vcode)
        // Only reply_yes sends "Y"; any other checked button sends "N".
        body.put("Nr", if (replyId == R.id.reply_yes) "Y" else "N")
        // The name is optional and is sent as typed, even when empty.
        body.put("Na", findViewById<EditText>(R.id.text_name).text.toString().trim())
        body.put("Ar", area)
        body.put("St", street)
        body.put("Tx", content)
        body.put("CaseType", itemMenu.id)
        // The upload reads files, so the compressed copy is sent when there is one.
        val files = ArrayList(photos.map { if (StringUtils.isNotBlank(it.compressPath)) it.compressPath else it.realPath })

        // The progress indicator is dismissed in onFinally, which runs after every outcome.
        acProgressFlower.show()
        DataUtils.submitComplaintOrPraiseS02(this, body, files, object : SimpleCallback<JSONObject>(this) {
            // Not called when the server refused the code or the number: onSendData shows why.
            override fun onSuccess(index: Int, data: JSONObject) {
                val intent = Intent()
                intent.setClass(this@ComplaintORPraiseFormActivity, ComplaintORPraiseFormResultActivity::class.java)
                intent.putExtra("itemMenu", itemMenu)
                intent.putExtra("FID", data.getString("FID"))
                startActivity(intent)
                // Finishing removes the form from the back stack, so Back from the result screen
                // does not return to a form that was already sent.
                finish()
            }

            override fun onSendData(key: String?, data: Any?) {
                if (data != null) {
                    // The message passed on through the task's sendData is cast to String and
                    // shown as a toast.
                    ToastUtils.show(data as String?)
                }
            }

            override fun onCatchException(e: Exception) {
                // The exception's details are not shown; the user sees a general message instead.
                ToastUtils.show(R.string.system_remain)
            }

            override fun onFinally() {
                acProgressFlower.dismiss()
            }
        })
    }

    /**
     * PictureSelector draws no image itself; this loads its thumbnails and previews through
     * Universal Image Loader, which the app already uses.
     */
    class UilImageEngine : ImageEngine {
        /**
         * Every ImageEngine method below goes through here, so maxWidth and maxHeight are ignored.
         */
        fun display(url: String, imageView: ImageView) {
            // Plain file paths need the file:// scheme; content:// uris are taken as they are.
            ImageLoader.getInstance().displayImage(if (url.contains("://")) url else "file://$url", imageView)
        }

        override fun loadImage(context: Context, url: String, imageView: ImageView) = display(url, imageView)

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) =
            display(url, imageView)

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) = display(url, imageView)

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) = display(url, imageView)

        /**
         * Pause and resume act on the app-wide ImageLoader, so they also affect image loads
         * elsewhere in the app.
         */
        override fun pauseRequests(context: Context) = ImageLoader.getInstance().pause()

        override fun resumeRequests(context: Context) = ImageLoader.getInstance().resume()
    }
}
