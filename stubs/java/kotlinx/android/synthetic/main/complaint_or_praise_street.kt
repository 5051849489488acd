// Stands in for the kotlin-android-extensions plugin's generated view properties of
// layout complaint_or_praise_street (the plugin cannot run with this Kotlin version).
package kotlinx.android.synthetic.main.complaint_or_praise_street

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gov.fsm.cpsp.R

val Activity.searchLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.searchLayout)!!
val Activity.editTxtKeys: EditText get() = findViewById<EditText>(R.id.editTxtKeys)!!
val Activity.clear: TextView get() = findViewById<TextView>(R.id.clear)!!
val Activity.btnSearch: Button get() = findViewById<Button>(R.id.btnSearch)!!
val Activity.tabLayout: TabLayout get() = findViewById<TabLayout>(R.id.tabLayout)!!
val Activity.viewPager: ViewPager get() = findViewById<ViewPager>(R.id.viewPager)!!
