/*
 * Menu screen whose init loads a Google Mobile Ads banner only when the stored purchase id is 0,
 * then wires four rows. Go premium and privacy policy replace flFragmentContainer with a new
 * fragment on the back stack, rate opens the store listing, and contact sends a plain-text mail
 * intent. onDestroyView destroys the banner before the view is torn down.
 */
package com.altarix.viberatorapp.views.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.preferences.UserPrefsManager

class MoreFragment : BaseFragment() {

    var purchasedId =0


    override fun init() {

        val adRequest = AdRequest.Builder().build()

        // This is read on every init, so a tier saved on the premium screen hides the banner when
        // this view is rebuilt after popping back.
        purchasedId = UserPrefsManager(activityContext).purchasedId

        if (purchasedId==0){
            view!!.findViewById<AdView>(R.id.adView)!!.visibility = View.VISIBLE
            view!!.findViewById<AdView>(R.id.adView)!!.loadAd(adRequest)
        }else if(purchasedId==1||purchasedId==2||purchasedId==3){
            view!!.findViewById<AdView>(R.id.adView)!!.visibility = View.GONE

        }

        view!!.findViewById<TextView>(R.id.tvGoPremium).setOnClickListener {
            // addToBackStack(null) lets the back press or the premium toolbar's pop return to this
            // screen.
            fragmentManager?.beginTransaction()?.replace(R.id.flFragmentContainer, GoPremiumFragment())?.addToBackStack(null)?.commit()
        }

        view!!.findViewById<TextView>(R.id.tvRateAndReview).setOnClickListener {

            try {

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.altarix.viberatorapp")))


            }catch (ex: Exception){

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.altarix.viberatorapp")))
            }
        }

        view!!.findViewById<TextView>(R.id.tvPolicy).setOnClickListener {
            fragmentManager?.beginTransaction()?.replace(R.id.flFragmentContainer, PrivacyPolicyFragment())?.addToBackStack(null)?.commit()

        }

        view!!.findViewById<TextView>(R.id.tvContactUs).setOnClickListener {

            // Recipient, subject and an empty body go in as extras. context?.startActivity skips
            // the launch when the fragment has no context.
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.type = "text/plain"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Viberation App")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            context?.startActivity(emailIntent)

        }
    }

    override fun onDestroyView() {
        // Call the destroy method to clean up the Ad and prevent memory leaks
        view?.findViewById<AdView>(R.id.adView)?.destroy()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_more
    }
}
