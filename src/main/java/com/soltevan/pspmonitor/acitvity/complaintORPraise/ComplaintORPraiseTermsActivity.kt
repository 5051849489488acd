/*
 * Shows the terms for the chosen complaint or praise item as HTML fetched by DataUtils.getTerms. A
 * progress indicator is shown while the terms load and is dismissed in onFinally whether or not
 * the request succeeds. The continue button turns the enabled colour when the agree box is ticked,
 * but its click handler also checks the box itself. Continuing opens the form activity with both
 * item menus and the url, then closes this screen.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soltevan.pspmonitor.ActivityUtils
import com.soltevan.pspmonitor.api.DataUtils
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity
import com.soltevan.pspmonitor.beans.praise.ItemMenu
import com.github.calneto.android.common.net.SimpleCallback
import gov.fsm.cpsp.R
import kotlinx.android.synthetic.main.complaint_or_praise_terms.*

class ComplaintORPraiseTermsActivity : BasicSlidingFragmentActivity() {

    lateinit var titleVal : String
    lateinit var  basicItemMenu: ItemMenu
    lateinit var  itemMenu: ItemMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_terms)
        isBack = true
        // Both extras must be present, since casting a missing extra to the non-null ItemMenu type
        // throws.
        basicItemMenu = intent.getSerializableExtra("basicItemMenu") as ItemMenu
        itemMenu = intent.getSerializableExtra("itemMenu") as ItemMenu
        titleVal = itemMenu.fitName.toString()
        ActivityUtils.setTitle(this, titleVal)

        // mutate gives this button its own drawable state, so recolouring it does not change other
        // views that use round_layout.
        var back = getDrawable(R.drawable.round_layout)?.constantState?.newDrawable()?.mutate() as GradientDrawable
        back.setColor(ContextCompat.getColor(this, R.color.button_disable))
        continueText.background = back

        var backSub = getDrawable(R.drawable.round_layout)?.constantState?.newDrawable()?.mutate() as GradientDrawable
        backSub.setColor(ContextCompat.getColor(this, R.color.button_enabled))
        findViewById<TextView>(R.id.back).background = backSub

        acProgressFlower.show()
        DataUtils.getTerms(itemMenu.uft, itemMenu.id, object :SimpleCallback<String>(this) {
            override fun onSuccess(index: Int, data: String) {
                initWebView(data)
            }

            override fun onFinally() {
                acProgressFlower.dismiss()
            }
        })

        // Only the colour follows the checkbox; the click handler below is what actually blocks
        // continuing.
        agree.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                back.setColor(ContextCompat.getColor(this, R.color.button_enabled))
            }else{
                back.setColor(ContextCompat.getColor(this, R.color.button_disable))
            }
        }

        continueText.setOnClickListener {
            if (agree.isChecked) {
                var intent = Intent()
                intent.setClass(this, ComplaintORPraiseFormActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("basicItemMenu", basicItemMenu)
                intent.putExtra("itemMenu", itemMenu)
                startActivity(intent)
                // Finishing here keeps the terms screen out of the back stack once the user has
                // agreed.
                finish()
            }
        }
        findViewById<TextView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    fun initWebView(data:String) {
        webView.settings.defaultTextEncodingName = "utf-8"
        // With a null base URL the HTML string is rendered directly as UTF-8 text, with no base
        // for resolving relative links.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }
}
