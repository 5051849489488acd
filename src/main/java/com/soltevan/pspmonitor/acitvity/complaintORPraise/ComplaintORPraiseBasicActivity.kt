/*
 * Base screen for complaint or praise forms that sends an SMS verification code to an 8-digit
 * mobile number, runs its countdown, and hides the soft keyboard when a tap lands outside the
 * focused input. requestSmsCode checks the number in text_mobile, sets the shared time field to
 * SMS_TIME, starts an SMSThread and sends the request. The thread lowers time once per second and
 * posts each value to countdownTime, which rewrites the get_sms_code label. requestSmsCode only
 * proceeds while that label shows the get-code text, so a second request is refused until the
 * countdown reaches 0.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.github.calneto.android.common.net.SimpleCallback
import com.hjq.toast.ToastUtils
import com.soltevan.pspmonitor.api.DataUtils
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity
import gov.fsm.cpsp.R
import java.util.regex.Pattern

open class ComplaintORPraiseBasicActivity : BasicSlidingFragmentActivity() {
    var smsThread: SMSThread? = null
    /**
     * 短信发送时间
     */
    var SMS_TIME = 120
    /**
     * 短信获取验证码的等待时间
     */
    var time = 10

    //验证码倒计时
    fun countdownTime(time: Int) {
        // Positive values show the seconds left, e.g. 45 shows "  45 " followed by the seconds
        // unit; 0 or less restores the get-code text that requestSmsCode checks for.
        if (time > 0) {
            findViewById<TextView>(R.id.get_sms_code).text =
                "  " + time + " " + getString(R.string.form_second)
        } else {
            findViewById<TextView>(R.id.get_sms_code).setText(R.string.form_get_vcode)
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // Only a press starts this check, so a drag or release never hides the keyboard; the
            // press still goes on to normal dispatch afterwards.
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        } else if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }


    /**
     * True only when the focused view is an EditText and the press lies outside its bounds in
     * window coordinates; the comparisons are strict, so a press exactly on an edge counts as
     * outside.
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false
    }

    /**
     * 消息发送线程，实现验证码倒计时
     */
    inner class SMSThread : Thread(Runnable {
        /**
         * Loops on the shared time field, so its value at start sets the length: from 120 it posts
         * 120, 119, ... 0, about 121 seconds, and the 0 tick restores the label.
         */
        while (time >= 0) {
            // The value is taken when the tick is posted, so the label shows each second down to 0.
            val left = time
            this@ComplaintORPraiseBasicActivity.runOnUiThread {
                countdownTime(
                    left
                )
            }
            time--
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    })

    //获取短信验证码
    fun requestSmsCode() {
        // A running countdown changes the label, so this blocks repeat requests until the 0 tick
        // restores the get-code text.
        if (findViewById<TextView>(R.id.get_sms_code).text != this.getString(R.string.form_get_vcode)) {
            return
        }
        val mobile = findViewById<EditText>(R.id.text_mobile).text.toString().trim()
        if (!isMobile(mobile)) {
            markRequired(R.id.text_mobile, R.string.form_verify_enter_correct_phone)
            return
        }
        smsThread = SMSThread()
        // Set before start so the new thread counts down from SMS_TIME and not from whatever is
        // left in time.
        time = SMS_TIME
        smsThread?.start()
        // The countdown is already running, so a rejected or failed send still locks the button
        // until it ends; Re "0" shows nothing, "9" reports a bad mobile format, and any other
        // value shows a system notice.
        DataUtils.sendSMS(mobile, object : SimpleCallback<JSONObject>(this) {
            override fun onSuccess(index: Int, jsonObject: JSONObject) {
                if ("0" == jsonObject.getString("Re")) {
                } else if ("9" == jsonObject.getString("Re")) {
                    ToastUtils.show(R.string.form_validated_mobile_format_error)
                } else {
                    ToastUtils.show(R.string.system_remain)
                }
            }

            override fun onCatchException(e: Exception) {
                ToastUtils.show(R.string.system_remain)
            }

        })
    }

    fun isMobile(mobile: String): Boolean {
        // Exactly 8 characters that start with "6" and pass isNumeric. For example, "61234567"
        // passes, while "51234567" and "6123456" fail.
        return mobile.length == 8 && mobile.startsWith("6") && isNumeric(mobile)
    }

    fun markRequired(viewId: Int, messageId: Int) {
        findViewById<EditText>(viewId).setBackgroundResource(R.drawable.edit_required_background)
        findViewById<EditText>(viewId).requestFocus()
        ToastUtils.show(messageId)
    }

    /**
     * The pattern accepts zero or more digits, so an empty string matches; isMobile relies on its
     * length check to exclude that case.
     */
    fun isNumeric(str: String?): Boolean {
        val pattern = Pattern.compile("[0-9]*")
        val matcher = pattern.matcher(str)
        return matcher.matches()
    }

}
