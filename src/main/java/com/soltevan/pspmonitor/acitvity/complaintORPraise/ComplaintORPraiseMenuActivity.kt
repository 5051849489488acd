/*
 * Menu screen that lists the child items of one menu level as colored rows and acts on each row
 * according to its ac code. onCreate reads the starting item, hides the intro text and calls
 * loadMenu with the item's id. loadMenu clears the rows, shows the progress indicator and fetches
 * the items; on success, initItem builds one row per item. A row click can reload this same screen
 * at another level, open a web page, start the query or terms screen, close the screen, or show
 * the hotline popup. The screen keeps one row container and one popup for its whole lifetime.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.soltevan.pspmonitor.PopupWindowUtils
import com.soltevan.pspmonitor.acitvity.WebActivity
import com.soltevan.pspmonitor.api.DataUtils
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity
import com.soltevan.pspmonitor.beans.praise.ItemMenu
import com.github.calneto.android.common.LocalizationUtils
import com.github.calneto.android.common.net.SimpleCallback
import gov.fsm.cpsp.R
import org.apache.commons.lang3.StringUtils

//首页 单术集合
class ComplaintORPraiseMenuActivity : BasicSlidingFragmentActivity() {


    lateinit var basicItemMenu: ItemMenu

    /**
     * Created once in onCreate and shown again on every 906 click.
     */
    lateinit var mPopupWindow: PopupWindow
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_menu)
        basicItemMenu = intent.getSerializableExtra("basicItemMenu") as ItemMenu
        findViewById<TextView>(R.id.public_bar_text).setText(basicItemMenu.fitName)
        isBack = true

        findViewById<TextView>(R.id.text_content).text = ""
        // Only onCreate hides this view; initItem makes it visible when the first item of a level
        // has a non-blank label, and nothing in this class hides it again.
        findViewById<TextView>(R.id.text_content).visibility = View.GONE
        loadMenu(basicItemMenu.id)
        mPopupWindow = PopupWindowUtils.getTelPopup(this)
    }


    fun loadMenu(id: String?) {
        acProgressFlower.show()
        // Clearing first keeps a reload from adding the new level's rows below the old ones.
        if (findViewById<LinearLayout>(R.id.menu_content).childCount > 0) {
            findViewById<LinearLayout>(R.id.menu_content).removeAllViews()
        }
        DataUtils.getIndexMenu(id, object : SimpleCallback<List<ItemMenu>>(this) {
            override fun onSuccess(index: Int, itemMenus: List<ItemMenu>) {
                initItem(itemMenus)
            }

            override fun onFinally() {
                // Dismisses the indicator shown at the start of loadMenu.
                acProgressFlower.dismiss()
            }

        })

    }

    fun initItem(itemMenus: List<ItemMenu>) {

        // The intro text comes only from the first item, using the localized choice between its tc
        // and tp fields; a blank result leaves the view as it was.
        if (itemMenus.size > 0) {
            val itemMenu = itemMenus.get(0)
            val label = LocalizationUtils.ep(itemMenu.tc, itemMenu.tp)
            if (StringUtils.isNotBlank(label)) {
                findViewById<TextView>(R.id.text_content).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_content).setText(label)
            }
        }




        itemMenus.forEach { itemMenu ->
            val view =
                LayoutInflater.from(this).inflate(R.layout.complaint_or_praise_menu_row, findViewById<LinearLayout>(R.id.menu_content), false) as TextView
            // Each row gets its own copy of the rounded shape, and mutate keeps setColor from
            // changing the drawable shared with other rows; the cast requires round_layout to be a
            // shape drawable.
            val bgShape = getDrawable(R.drawable.round_layout)?.getConstantState()?.newDrawable()?.mutate()
            val backgroundGradientDrawable = bgShape as GradientDrawable

            // cc holds the hex color without '#', so "FF8800" becomes "#FF8800"; a value that
            // parseColor cannot read throws and stops the rows from being built.
            backgroundGradientDrawable.setColor(Color.parseColor("#${itemMenu.cc}"))
            view.setText(itemMenu.fitName)
            view.setBackground(backgroundGradientDrawable)
            // The item is stored on the view so the click handler can read it back from the tag.
            view.tag = itemMenu
            findViewById<LinearLayout>(R.id.menu_content).addView(view)
            view.setOnClickListener { v ->
                var itemMenu = v.tag as ItemMenu
                val ac = itemMenu.ac
                // A null ac, or a code not listed below, makes the row do nothing.
                if (ac != null) {
                    when (ac) {
                        "900"->{//隐藏并显示下一级菜单
                            findViewById<TextView>(R.id.public_bar_text).setText(itemMenu.fitName)
                            // Reloads this same screen one level down by the item's id, after
                            // updating the title bar.
                            loadMenu(itemMenu.id)
                        }
                        "901"->{//隐藏该菜单并显示上级菜单
                            // up is passed as the id to load, which goes back to the parent level;
                            // the title bar is left unchanged.
                            loadMenu(itemMenu.up)
                        }
                        "902"->{//获取链接并以网页打开
                            // The indicator stays up until the link request finishes; on success,
                            // the returned URL opens in WebActivity with the item's name as the
                            // title.
                            acProgressFlower.show()
                            DataUtils.getG02(itemMenu.id,object :SimpleCallback<String>(this){

                                override fun onSuccess(index: Int, url: String) {
                                    var intent = Intent()
                                    intent.setClass(this@ComplaintORPraiseMenuActivity, WebActivity::class.java)
                                    intent.putExtra("url", url)
                                    intent.putExtra("title", itemMenu.fitName)
                                    intent.putExtra("isBack", true)
                                    startActivity(intent)
                                }

                                override fun onFinally() {
                                    acProgressFlower.dismiss()
                                }
                            })
                        }
                        "903" -> { // 查询投诉/意见/反馈
                            var intent = Intent()
                            intent.putExtra("itemMenu", itemMenu)
                            intent.setClass(this, ComplaintORPraiseQueryActivity::class.java)
                            startActivity(intent)
                        }
                        "904" -> { // 使用条款
                            var intent = Intent()
                            intent.setClass(this, ComplaintORPraiseTermsActivity::class.java)
                            intent.putExtra("url", url)
                            intent.putExtra("basicItemMenu",basicItemMenu)
                            intent.putExtra("itemMenu",itemMenu)
                            startActivity(intent)
                        }
                         "905" -> { // 关闭当前页面
                            finish()
                        }
                        "906" -> {//热线
                            // Shows the reused popup anchored to the bottom of the root view and
                            // dims the rest of the screen to half brightness.
                            mPopupWindow.showAtLocation(findViewById<View>(R.id.rootView), Gravity.BOTTOM, 0, 0)
                            PopupWindowUtils.dimBackground(this, mPopupWindow, 0.5f)
                        }
                    }

                }
            }

        }

    }
}
