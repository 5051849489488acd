/*
 * Lets the user look up earlier complaint or praise cases, either by archive number or by mobile
 * number plus SMS code, and hands any results to ComplaintORPraiseQueryResultActivity. onCreate
 * reads the ItemMenu extra and wires the cancel, SMS-code and submit buttons. The submit handler
 * checks the form before calling one of two DataUtils.queryCase overloads. The inherited progress
 * indicator is shown before each request and dismissed in onFinally, so it closes whether the call
 * succeeds or fails. A non-empty result list is forwarded with the same ItemMenu, and this form
 * then finishes.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.soltevan.pspmonitor.ActivityUtils
import com.soltevan.pspmonitor.api.DataUtils
import com.soltevan.pspmonitor.beans.QueryItem
import com.soltevan.pspmonitor.beans.praise.ItemMenu
import com.github.calneto.android.common.net.SimpleCallback
import com.hjq.toast.ToastUtils
import gov.fsm.cpsp.R
import org.apache.commons.lang3.StringUtils

class ComplaintORPraiseQueryActivity : ComplaintORPraiseBasicActivity() {

    /**
     * Set in onCreate from the launching intent and passed on unchanged to the result screen, so
     * that screen can show the same title.
     */
    lateinit var itemMenu: ItemMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_query)
        isBack = true
        // The "itemMenu" extra titles the screen; both the menu and the older index hand one in.
        itemMenu = intent.getSerializableExtra("itemMenu") as ItemMenu
        ActivityUtils.setTitle(this, itemMenu.fitName)

        findViewById<TextView>(R.id.submit).setOnClickListener {
            val intent = Intent()
            intent.setClass(this, ComplaintORPraiseQueryResultActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }

        //获取短信验证码
        findViewById<TextView>(R.id.get_sms_code).setOnClickListener { requestSmsCode() }

        //查询
        findViewById<TextView>(R.id.submit).setOnClickListener {
            // Values are read at click time, so edits made after a failed check are picked up on
            // the next tap. Only the mobile is trimmed later; the archive number and the code are
            // sent as typed.
            val archivesNo = findViewById<EditText>(R.id.text_archives_no).text.toString()
            val mobile = findViewById<EditText>(R.id.text_mobile).text.toString()
            val vcode = findViewById<EditText>(R.id.text_vocde).text.toString()
            // At least one of archive number or mobile is required, and whitespace-only input such
            // as "   " counts as empty.
            if (StringUtils.isBlank(archivesNo) && StringUtils.isBlank(mobile)) {
                ToastUtils.show(R.string.complaint_or_praise_form_result_prompt)
                return@setOnClickListener
            }
            // Mobile takes precedence: if both fields are filled, the mobile path runs and the
            // archive number is ignored.
            if (StringUtils.isNotBlank(mobile)) {
                val mobile = findViewById<EditText>(R.id.text_mobile).text.toString().trim()
                // The trimmed mobile must have 8 characters, start with 6 and pass isNumeric. For
                // example " 61234567 " is accepted, while "71234567" or "6123456" is rejected, and
                // the field is then highlighted and focused.
                if (mobile.length != 8 || !mobile.startsWith("6") || !isNumeric(mobile)) {
                    findViewById<EditText>(R.id.text_mobile).setBackgroundResource(R.drawable.edit_required_background);
                    findViewById<EditText>(R.id.text_mobile).requestFocus()
                    ToastUtils.show(R.string.form_verify_enter_correct_phone)
                    return@setOnClickListener
                }

                // Only the mobile path needs the SMS code; the archive path sends no code.
                if (StringUtils.isBlank(findViewById<EditText>(R.id.text_vocde).text.toString())) {
                    findViewById<EditText>(R.id.text_vocde).setBackgroundResource(R.drawable.edit_required_background);
                    findViewById<EditText>(R.id.text_vocde).requestFocus()
                    ToastUtils.show(R.string.form_verify_enter_vcode)
                    return@setOnClickListener
                }

                acProgressFlower.show()
                // The trimmed mobile is sent together with the code as it was typed.
                DataUtils.queryCase(mobile, vcode, object : SimpleCallback<ArrayList<QueryItem>>(this) {
                    override fun onSuccess(index: Int, data: ArrayList<QueryItem>?) {
                        // A null result and an empty result are both treated as no data, and the
                        // user stays on the form.
                        if (data == null || data.size == 0) {
                            ToastUtils.show(getString(R.string.form_not_data))
                        } else {
                            this@ComplaintORPraiseQueryActivity.run {
                                val intent = Intent()
                                intent.putExtra("queryItems", data)
                                intent.putExtra("itemMenu", itemMenu)
                                intent.setClass(this, ComplaintORPraiseQueryResultActivity::class.java)
                                startActivity(intent)
                                // Finishing removes the form from the back stack, so pressing Back
                                // on the results skips past it.
                                finish()
                            }
                        }
                    }

                    override fun onSendData(key: String?, data: Any?) {
                        if (data != null) {
                            // A non-null payload is cast to String and shown as a toast.
                            ToastUtils.show(data as String?)
                        }
                    }

                    override fun onCatchException(e: Exception) {
                        // Every exception maps to the same generic message, and no details are
                        // shown.
                        ToastUtils.show(getString(R.string.system_remain))
                    }

                    override fun onFinally() {
                        acProgressFlower.dismiss()
                    }

                })
            } else {
                acProgressFlower.show()
                // Reached only when the mobile is blank, so this branch sends the untrimmed
                // archive number with no SMS code.
                DataUtils.queryCase(archivesNo, object : SimpleCallback<ArrayList<QueryItem>>(this) {
                    override fun onSuccess(index: Int, data: ArrayList<QueryItem>) {
                        // Here data is declared non-null, so only the empty case is checked before
                        // moving on to the results.
                        if (data.size == 0) {
                            ToastUtils.show(getString(R.string.form_not_data))
                        } else {
                            val intent = Intent()
                            intent.putExtra("queryItems", data)
                            intent.putExtra("itemMenu", itemMenu)
                            intent.setClass(this@ComplaintORPraiseQueryActivity, ComplaintORPraiseQueryResultActivity::class.java)
                            this@ComplaintORPraiseQueryActivity.startActivity(intent)
                            this@ComplaintORPraiseQueryActivity.finish()
                        }
                    }

                    override fun onCatchException(e: Exception) {
                        ToastUtils.show(getString(R.string.system_remain))
                    }


                    override fun onFinally() {
                        acProgressFlower.dismiss()
                    }
                })
            }
        }
    }
}
