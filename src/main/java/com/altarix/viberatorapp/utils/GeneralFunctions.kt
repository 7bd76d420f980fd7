/*
 * Holds stateless helpers for an API level check and for adding fragments.
 */
package com.altarix.viberatorapp.utils

import android.app.Fragment
import android.app.FragmentManager
import android.os.Build

object GeneralFunctions {

    /**
     * True on API 21 and above.
     */
    val isAboveLollipopDevice: Boolean
        get() = Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT

    fun addFragment(fragmentManager: FragmentManager, animationEnter: Int, animationExit: Int,
                    animationPopEnter: Int, animationPopExit: Int, fragment: Fragment,
                    tag: String?, layoutId: Int) {
        // Adds the fragment into the layoutId container and pushes an unnamed back stack entry, so
        // Back removes it with the pop animations. A null tag becomes "tag".
        fragmentManager.beginTransaction().setCustomAnimations(
            animationEnter,
            animationExit, animationPopEnter, animationPopExit
        ).add(layoutId, fragment, tag ?: "tag").addToBackStack(null)
            .commit()
    }
}
