/*
 * Shows the result page after a complaint or praise form is submitted, by loading a server page
 * into a WebView and titling the screen with the passed menu item's name.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.TextView
import com.soltevan.pspmonitor.ActivityUtils
import com.soltevan.pspmonitor.api.ApiURL
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity
import com.soltevan.pspmonitor.beans.praise.ItemMenu
import com.github.calneto.android.common.LocalizationUtils
import gov.fsm.cpsp.R

//投诉表单显示成功
class ComplaintORPraiseFormResultActivity : BasicSlidingFragmentActivity() {




    lateinit var itemMenu: ItemMenu
    private val TAG = ComplaintORPraiseFormResultActivity::class.java.name


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_form_result)
        // The starting intent must carry the serializable "itemMenu" extra, because the title and
        // the URL both read from it.
        itemMenu = intent.getSerializableExtra("itemMenu") as ItemMenu
        val fid = intent.getStringExtra("FID")
        var loginlang = LocalizationUtils.ep("cht", "por")

        // CASE_SUCCESS_API is filled in order with the language code from LocalizationUtils.ep,
        // the FID extra and the menu item id.
        val url = String.format(ApiURL.CASE_SUCCESS_API, loginlang, fid,itemMenu.id)
        isBack = true
        Log.d(TAG, "url:" + url)
        findViewById<WebView>(R.id.webView).getSettings().setDefaultTextEncodingName("utf-8");
        findViewById<WebView>(R.id.webView).loadUrl(url)
        ActivityUtils.setTitle(this,itemMenu.fitName)
        findViewById<TextView>(R.id.back).setOnClickListener {
            finish()
        }
    }
}
