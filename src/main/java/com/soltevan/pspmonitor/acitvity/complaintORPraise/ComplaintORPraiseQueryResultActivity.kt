/*
 * Shows the cases returned by a query as a ListView, one row per QueryItem. onCreate takes the
 * ItemMenu and the queryItems list from the intent extras, copies the list into queryItems and
 * hands it to ArchivesResultAdapter. Each row holds seven LinearLayouts, each with a label as its
 * first child and a value as its second. The ViewHolder keeps these layouts, so getView only has
 * to fill in the values from the item.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.soltevan.pspmonitor.ActivityUtils
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity
import com.soltevan.pspmonitor.beans.QueryItem
import com.soltevan.pspmonitor.beans.praise.ItemMenu
import gov.fsm.cpsp.R
import org.apache.commons.lang3.StringUtils

class ComplaintORPraiseQueryResultActivity : BasicSlidingFragmentActivity() {
    /**
     * Starts empty, so the adapter always has a list even when no extra was passed.
     */
    var queryItems: ArrayList<QueryItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_query_result)
        ActivityUtils.setTitle(this, getString(R.string.complaint_or_praise))
        isBack = true
        // The cast is non-null, so launching without an "itemMenu" extra throws here. The menu's
        // fitName becomes the title.
        var itemMenu = intent.getSerializableExtra("itemMenu") as ItemMenu
        ActivityUtils.setTitle(this, itemMenu.fitName)
        // A missing extra yields null and leaves the list empty, so no rows are shown.
        val data = intent.getSerializableExtra("queryItems") as ArrayList<QueryItem>?
        if (data != null) {
            queryItems.addAll(data)
        }
        findViewById<ListView>(R.id.archives_listview).adapter = ArchivesResultAdapter(queryItems)
    }

    /**
     * Reads straight from the list it is given, which is the activity's queryItems, filled before
     * the adapter is set.
     */
    inner class ArchivesResultAdapter(private val items: ArrayList<QueryItem>) : BaseAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): QueryItem {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // The id is the item's hash code, and a position past the end gives 0.
            return if (items != null && position < items.size) items[position].hashCode().toLong() else 0
        }

        override fun getView(index: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val viewHolder: ViewHolder
            // When no usable row is passed in, a new one is inflated and its seven layouts are
            // collected into a fresh holder.
            if (convertView == null || convertView.tag == null) {
                convertView = LayoutInflater.from(this@ComplaintORPraiseQueryResultActivity).inflate(R.layout.complaint_or_praise_query_result_row, parent, false)
                viewHolder = ViewHolder()
                viewHolder.view_archives_no = convertView!!.findViewById(R.id.view_archives_no)
                viewHolder.view_name = convertView.findViewById(R.id.view_name)
                viewHolder.view_date = convertView.findViewById(R.id.view_date)
                viewHolder.view_case_type = convertView.findViewById(R.id.view_case_type)
                viewHolder.view_content = convertView.findViewById(R.id.view_content)
                viewHolder.view_status = convertView.findViewById(R.id.view_status)
                viewHolder.view_reply_decision = convertView.findViewById(R.id.view_reply_decision)

                // Each label gets a full-width colon and a space appended once, when its row is
                // inflated. For example, a label "Name" becomes "Name： ".
                listOf(viewHolder.view_archives_no,
                        viewHolder.view_name,
                        viewHolder.view_date,
                        viewHolder.view_case_type,
                        viewHolder.view_content,
                        viewHolder.view_status,
                        viewHolder.view_reply_decision).forEach {
                    val labelView = it.getChildAt(0) as TextView
                    labelView.text = labelView.text.toString() + "： "
                }
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            // Values go into the second child of each layout. A blank name shows "---". The reply
            // field shows the need-reply text only when nr equals "Y"; any other value, null
            // included, shows the no-need-reply text.
            val queryItem = getItem(index)
            with(viewHolder) {
                (view_archives_no.getChildAt(1) as TextView).text = queryItem.fid
                (view_date.getChildAt(1) as TextView).text = queryItem.cd
                (view_content.getChildAt(1) as TextView).text = queryItem.tx
                (view_status.getChildAt(1) as TextView).text = queryItem.status
                (view_name.getChildAt(1) as TextView).text = if (StringUtils.isNotBlank(queryItem.na)) queryItem.na else "---"
                (view_case_type.getChildAt(1) as TextView).text = queryItem.caseType
                (view_reply_decision.getChildAt(1) as TextView).text = if (queryItem.nr == "Y") this@ComplaintORPraiseQueryResultActivity.getString(R.string.form_need_reply) else getString(R.string.form_no_need_reply)
            }
            return convertView
        }

        /**
         * Holds the seven row layouts so that each one is looked up only once per inflated row.
         */
        private inner class ViewHolder {
            lateinit var view_archives_no: LinearLayout
            lateinit var view_name: LinearLayout
            lateinit var view_date: LinearLayout
            lateinit var view_content: LinearLayout
            lateinit var view_status: LinearLayout
            lateinit var view_case_type: LinearLayout
            lateinit var view_reply_decision: LinearLayout
        }

    }


}
