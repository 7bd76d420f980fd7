/*
 * Shows the privacy policy screen with a back arrow that pops this fragment off the back stack. It
 * also reads the stored purchase id, but both branches of the when on it are empty, so the value
 * changes nothing on screen.
 */
package com.altarix.viberatorapp.views.fragments

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.preferences.UserPrefsManager

class PrivacyPolicyFragment : BaseFragment()
{
    override fun getLayoutId(): Int = R.layout.fragment_privacy_policy

    var purchasedId = 0

    override fun init() {
        requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.privacy_policy)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Pops synchronously; nothing happens if no fragment manager is attached.
                fragmentManager?.popBackStackImmediate()
            }
        })

        purchasedId = UserPrefsManager(activityContext).purchasedId

        when(purchasedId)
        {
            0 -> {
            }
            1,2,3 -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
