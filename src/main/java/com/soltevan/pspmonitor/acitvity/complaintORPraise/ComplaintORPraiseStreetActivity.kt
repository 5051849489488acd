/*
 * Lets the user pick a street for a complaint or praise form from three pager pages: two street
 * lists, in English and Portuguese, built for the area passed in the launching intent, and a
 * custom address page. The search box filters both lists at once, and clearing it restores them.
 * Showing the custom address page hides the tabs and the search bar. selectStreet sends the chosen
 * name back as the activity result and closes the screen, while setStreet hands a name to the
 * custom address page and moves to it.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.soltevan.pspmonitor.ActivityUtils
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity
import gov.fsm.cpsp.R
import kotlinx.android.synthetic.main.complaint_or_praise_street.*
import org.apache.commons.lang3.StringUtils

class ComplaintORPraiseStreetActivity : BasicSlidingFragmentActivity() {
    var area: String? = null
    var titles : MutableList<String>  = ArrayList()
    var fragments : MutableList<Fragment> = ArrayList()

    /**
     * area is read when this fragment is first built, so it must be set before first access;
     * onCreate assigns it before adding the fragments. After a rotation the fragment manager has
     * made the pages again, and those are the ones the pager shows.
     */
    val twFragment by lazy { supportFragmentManager.fragments.filterIsInstance<StreetFragment>().find { it.language == "en" } ?: StreetFragment("en",  area)}
    /**
     * Only one StreetSelectFragment exists, so the first one the fragment manager holds is reused
     * without any other check.
     */
    val streetSelectFragment by lazy { supportFragmentManager.fragments.filterIsInstance<StreetSelectFragment>().firstOrNull() ?: StreetSelectFragment()}
    val ptFragment by lazy { supportFragmentManager.fragments.filterIsInstance<StreetFragment>().find { it.language == "pt" } ?: StreetFragment("pt", area)}

    /**
     * Page index 2 is the custom address page, so moving there also hides the tab and search bars
     * through onPageSelected.
     */
    fun setStreet(name:String) {
        streetSelectFragment.setStreet(name)
        viewPager.currentItem = 2
    }

    fun selectStreet(name:String) {
        // Reuses the launching intent, so the caller gets back its own extras plus "street".
        var intent = getIntent()
        intent.putExtra("street", name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Undoes setStreet: the bars are shown again and the pager returns to the first list.
     */
    fun cancle() {
        tabLayout.visibility = View.VISIBLE
        searchLayout.visibility = View.VISIBLE
        viewPager.currentItem = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint_or_praise_street)
        ActivityUtils.setTitle(this, getString(R.string.form_choose_street))
        isBack = true
        var intent = getIntent()
        area = intent?.getStringExtra("area")
        // Title order must match the order of the fragments added below, because the adapter looks
        // up both lists by the same position.
        titles.add(resources.getStringArray(R.array.set_language_name_list_preference)[0])
        titles.add(resources.getStringArray(R.array.set_language_name_list_preference)[1])
        titles.add(getString(R.string.form_custom_address))
        fragments.add(twFragment)
        fragments.add(ptFragment)
        fragments.add(streetSelectFragment)
        // With three pages, a limit of 3 keeps every page attached, so search and showAll can
        // reach both street lists even when they are not on screen.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = object :FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments.get(position)
            }

            override fun getCount(): Int {
               return fragments.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, objectNew: Any) {
                super.destroyItem(container, position, objectNew)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles.get(position)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Index 2 is streetSelectFragment, the third fragment added above.
                if (position == 2) {
                    tabLayout.visibility = View.GONE
                    searchLayout.visibility = View.GONE
                }else {
                    tabLayout.visibility = View.VISIBLE
                    searchLayout.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        tabLayout.setupWithViewPager(viewPager)
        // search returns false for blank input, so the editor action is not consumed and the
        // keyboard behaves as usual.
        editTxtKeys.setOnEditorActionListener { v, actionId, event -> search() }
        btnSearch.setOnClickListener { search() }

        editTxtKeys.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // A blank box hides the clear button and restores both full lists, so deleting the
            // text by hand works like tapping clear.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clear.visibility = if (StringUtils.isBlank(s)) View.GONE else View.VISIBLE
                if (StringUtils.isBlank(s)) {
                    twFragment.showAll()
                    ptFragment.showAll()
                }
            }
        })
        clear.setOnClickListener {
            editTxtKeys.setText("")
            twFragment.showAll()
            ptFragment.showAll()
        }
    }

    /**
     * Both language lists are filtered with the same trimmed text, and the keyboard is hidden only
     * when there is something to search.
     */
    fun search() : Boolean{
        var str = StringUtils.trim(editTxtKeys.text.toString())
        if (StringUtils.isBlank(str)) {
            return false
        }
        hideKeyboard()
        twFragment.search(str)
        ptFragment.search(str)
        return true
    }

    fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * On ACTION_DOWN, a touch outside the focused EditText closes the keyboard before the event is
     * dispatched as usual. Other events go to the window first and fall back to onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    // True when the focused view is an EditText and the touch lies outside its bounds
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (null != v && v is EditText) {
            val mLeftTop = intArrayOf(0, 0)
            v.getLocationInWindow(mLeftTop)
            val left = mLeftTop[0]
            val top = mLeftTop[1]
            // The bounds are strict, so a touch exactly on an edge counts as outside. For example,
            // a field at left 40 and top 200, 300 wide and 50 high, has a bottom of 250, so a
            // touch at (100, 300) returns true.
            val bottom = top + v.height
            val right = left+v.width

            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)

        }
        return false
    }
}
