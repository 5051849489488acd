/*
 * Loads a street list from the bundled StreetList.json asset, filters it by area when one is
 * given, shows it in a ListView and hands the tapped street name to the host activity. Two lists
 * are kept: allStreets is the filtered master copy, and streets is the visible subset. The adapter
 * reads streets directly, so search and showAll rebuild that list in place and then notify the
 * adapter. Both of those methods need onViewCreated to have run first, since they find the
 * ListView through requireView.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.soltevan.pspmonitor.beans.praise.Street
import gov.fsm.cpsp.R
import org.apache.commons.lang3.StringUtils

class StreetFragment : Fragment {
    var language: String
    var area: String? = null
    /**
     * Visible list. The adapter holds this same object, so it must be changed in place, never
     * reassigned, for the ListView to follow changes.
     */
    var streets: MutableList<Street> = ArrayList()
    /**
     * Master copy, filled in onViewCreated. search and showAll only read it.
     */
    var allStreets: MutableList<Street> = ArrayList()

    constructor(language: String, area: String?) {
        this.language = language
        this.area = area
        // The arguments are the copy that survives re-creation; the fields set above last only for
        // this instance.
        arguments = Bundle().apply { putString("language", language); putString("area", area) }
    }

    // The fragment manager re-creates the fragment with this after a rotation or restore; onCreate
    // takes language and area back from the arguments.
    constructor() : this("", null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the arguments lack language. Both constructors put it, the no-arg one
        // as an empty string, which is not pt, so rows then show cn.
        language = requireArguments().getString("language")!!
        area = requireArguments().getString("area")
    }

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState);
        println("onCreateView")
        return inflater.inflate(R.layout.fragment_street, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        println("onViewCreated")

        try {
            var jsonString = readFromAsset("StreetList.json")

            // A malformed file, or one without a Rua array, throws inside this try and leaves both
            // lists empty. The adapter below is still attached, so the list simply shows nothing.
            var jsonObject = JSONObject.parseObject(jsonString)
            var streetJsonArray = jsonObject.getJSONArray("Rua")
            // This local shadows the streets field, which is why the adds below use this.streets.
            var streets = streetJsonArray.toJavaList(Street::class.java)
            if (area == null) {
                allStreets.addAll(streets!!)
                this.streets.addAll(streets!!)
            } else if (streets != null) {
                // "macau" keeps streets with ar == "1", "other" keeps the rest
                for (street in streets) {
                    // An area other than null, macau or other matches neither test, so no street
                    // is added.
                    if (area == "macau" && street.ar == "1" || area == "other" && street.ar != "1") {
                        allStreets.add(street)
                        this.streets.add(street)

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Passes the field list itself, not a copy, so later in-place changes appear after
        // notifyDataSetChanged.
        requireView().findViewById<ListView>(R.id.listView).adapter = ListViewAdapter(streets)

        requireView().findViewById<ListView>(R.id.listView).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Reads the row's shown text, so the name passed on is pn when language is pt
                    // and cn otherwise. The cast requires the host to be
                    // ComplaintORPraiseStreetActivity, or the tap throws.
                    var selectedStreetName = (view as TextView).text.toString()
                    (activity as ComplaintORPraiseStreetActivity).setStreet(selectedStreetName)
                }

            }
    }

    private fun readFromAsset(fileName: String): String {
        var text: String = ""
        // context!! throws if the fragment is detached. use closes the stream after the whole file
        // is read as UTF-8.
        var inputStream = context!!.assets.open(fileName)

        text = inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        Log.d("readFromAsset", text)

        return text
    }

    fun showAll() {
        // Equal sizes are taken to mean the full list is already shown, so the rebuild and redraw
        // are skipped.
        if (streets.size != allStreets.size) {
            streets.clear()
            streets.addAll(allStreets)
            (requireView().findViewById<ListView>(R.id.listView).adapter as ListViewAdapter).notifyDataSetChanged()


        }
    }

    fun search(searchKey: String) {
        streets.clear()
        for (street in allStreets) {
            // Matching runs on cn and pn joined, so a key found in either name matches, and so
            // does one spanning the end of cn and the start of pn. An empty key is found at index
            // 0 in every name, so every street in allStreets is shown.
            var name = street.cn + street.pn
            var index = StringUtils.indexOf(name,searchKey)
            if(index>-1) {
                streets.add(street)
            }
        }
        (requireView().findViewById<ListView>(R.id.listView).adapter as ListViewAdapter).notifyDataSetChanged()
    }

    /**
     * Reads straight from the list it was given, so with the streets field passed in, getCount and
     * getView follow it after each notifyDataSetChanged.
     */
    inner class ListViewAdapter : BaseAdapter {
        private val itemList: List<Street>

        constructor(itemList: List<Street>) {
            this.itemList = itemList
        }

        override fun getItem(position: Int): Any {
            return itemList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return itemList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: TestViewHolder
            // A recycled row is reused along with the holder kept in its tag; only new rows are
            // inflated.
            if (convertView == null) {
                view = View.inflate(activity, R.layout.fragment_street_rows, null)
                holder = TestViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as TestViewHolder
            }
            if (language == "pt") {
                holder.text.setText(itemList.get(position).pn)
            } else {
                holder.text.setText(itemList.get(position).cn)
            }
            return view
        }

        inner class TestViewHolder {
            var view: View
            var text: TextView

            constructor(view: View) {
                this.view = view
                // The root of the row layout must itself be a TextView, or this cast throws.
                text = view as TextView
            }
        }
    }
}
