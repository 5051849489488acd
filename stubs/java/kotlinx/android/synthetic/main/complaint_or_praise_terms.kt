// Stands in for the kotlin-android-extensions plugin's generated view properties of
// layout complaint_or_praise_terms (the plugin cannot run with this Kotlin version).
package kotlinx.android.synthetic.main.complaint_or_praise_terms

import android.app.Activity
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import gov.fsm.cpsp.R

val Activity.webView: WebView get() = findViewById<WebView>(R.id.webView)!!
val Activity.agree: CheckBox get() = findViewById<CheckBox>(R.id.agree)!!
val Activity.continueText: TextView get() = findViewById<TextView>(R.id.continueText)!!
