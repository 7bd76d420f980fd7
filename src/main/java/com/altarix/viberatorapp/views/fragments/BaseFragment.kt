/*
 * Base fragment that inflates the layout from getLayoutId into the container and calls the
 * subclass's init once the activity exists, so init can use view and activity. It also gives a
 * non-null activity context, a message hook and dismissal of a dialog fragment found by a
 * string-resource tag.
 */
package com.altarix.viberatorapp.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.views.activities.inflate

abstract class BaseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // If container is null, no view is created and null is returned.
        return container?.inflate(getLayoutId())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    abstract fun getLayoutId(): Int

    abstract fun init()

    val activityContext: Context
        get() = activity!!

    fun showMessage(@StringRes resId: Int? = null, message: String? = null, isShowSnackbarMessage: Boolean = false) {
    }


    fun dismissDialogFragment(){
        val fragment = fragmentManager!!.findFragmentByTag(getString(R.string.dialog))
        val dialogFragment = fragment as DialogFragment
        dialogFragment.dismiss()
    }
}
