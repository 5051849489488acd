package com.soltevan.pspmonitor.acitvity.complaintORPraise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils
import gov.fsm.cpsp.R
import org.apache.commons.lang3.StringUtils

/**
 * The custom-address page of the street screen. A street tapped in either list lands here to be
 * completed (door number, floor ...), or any address is typed in. OK hands the text back to the
 * form, cancel returns to the first list.
 */
class StreetSelectFragment : Fragment() {
    // Kept so a street set before the view exists still shows once it is created.
    var streetName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_street_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.edit_address).setText(streetName)

        view.findViewById<TextView>(R.id.submit).setOnClickListener {
            val address = StringUtils.trim(view.findViewById<EditText>(R.id.edit_address).text.toString())
            if (StringUtils.isBlank(address)) {
                ToastUtils.show(R.string.form_verify_enter_address)
                return@setOnClickListener
            }
            (activity as ComplaintORPraiseStreetActivity).selectStreet(address)
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            (activity as ComplaintORPraiseStreetActivity).cancle()
        }
    }

    fun setStreet(name: String) {
        streetName = name
        view?.findViewById<EditText>(R.id.edit_address)?.setText(name)
    }
}
