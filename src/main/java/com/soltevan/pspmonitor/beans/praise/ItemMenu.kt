package com.soltevan.pspmonitor.beans.praise

import com.github.calneto.android.common.LocalizationUtils
import java.io.Serializable

class ItemMenu : Serializable {
    var ac: String? = null;
    var CHs: String? = null;
    var cc: String? = null;
    var Ch: String? = null;


    val fitName: String?
        get() = LocalizationUtils.ep(Ch, Pt);

    // Name with a line break after its first two characters
    val indexName: String?
        get() {
            // A missing Ch counts as an empty name (StringBuffer's String constructor throws on null).
            val buffer = StringBuffer(Ch ?: "")

            // Names of two characters or fewer stay on one line; "ABCD" becomes "AB\nCD".
            if (buffer.length > 2) {
                buffer.insert(2, "\n");
            }

            return LocalizationUtils.ep(buffer.toString(), Pt)
        }

    var id: String? = null;
    var Lv: String? = null;
    var PHs: String? = null;
    var Pt: String? = null;
    var tc: String? = null;
    var tp: String? = null;
    var uft: String? = null;
    var up: String? = null;
}
