/*
 * Two extension helpers. One inflates a layout against a parent ViewGroup. The other builds and
 * commits one fragment transaction. With the defaults, a call adds the fragment, puts it on the
 * back stack and commits normally.
 */
package com.altarix.viberatorapp.views.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AnimatorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * With attachToRoot false, the parent only supplies layout params and the new view comes back
 * unattached. With true, the parent itself is returned.
 */
fun ViewGroup.inflate(
    @LayoutRes layoutRes: Int,
    attachToRoot: Boolean = false
): View = LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun AppCompatActivity.doFragmentTransaction(
    fragManager: FragmentManager = supportFragmentManager,
    @IdRes containerViewId: Int,
    fragment: Fragment,
    tag: String = "",
    @AnimatorRes enterAnimation: Int = 0,
    @AnimatorRes exitAnimation: Int = 0,
    @AnimatorRes popEnterAnimation: Int = 0,
    @AnimatorRes popExitAnimation: Int = 0,
    isAddFragment: Boolean = true,
    isAddToBackStack: Boolean = true,
    allowStateLoss: Boolean = false
) {

    val ft: FragmentTransaction = fragManager.beginTransaction()
        .setCustomAnimations(
            enterAnimation,
            exitAnimation,
            popEnterAnimation,
            popExitAnimation
        )
    // add layers the fragment over the container's contents, while replace removes that
    // container's existing fragments first.
    if (isAddFragment) {
        ft.add(containerViewId, fragment, tag)
    } else {
        ft.replace(containerViewId, fragment, tag)
    }
    if (isAddToBackStack)
        ft.addToBackStack(null)
    // commit throws once activity state is saved; the state-loss variant commits anyway.
    if (allowStateLoss) {
        ft.commitAllowingStateLoss()
    } else {
        ft.commit()
    }
}
