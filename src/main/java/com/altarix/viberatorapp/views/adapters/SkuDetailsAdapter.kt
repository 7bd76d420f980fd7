/*
 * Displays SkuDetails as package rows and reports taps through onSkuDetailsClicked, which is open
 * and empty here, so a subclass supplies the reaction. The list starts null and is filled by
 * setSkuDetailsList, which redraws only when the new list differs from the current one.
 */
package com.altarix.viberatorapp.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.SkuDetails

open class SkuDetailsAdapter: RecyclerView.Adapter<SkuDetailsAdapter.SkuDetailsViewHolder>() {
    private var skuDetailsList: List<SkuDetails?>? = null

    override fun getItemCount(): Int {
        // Requires setSkuDetailsList to have run first, since the list starts as null.
        return skuDetailsList!!.size
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SkuDetailsAdapter.SkuDetailsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.row_packages,
            parent,
            false
        )
        return SkuDetailsViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: SkuDetailsViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position))
    }

    fun getItem(position: Int): SkuDetails? {
        // An empty list yields null instead of indexing, and null entries leave their row unbound.
        return if (skuDetailsList!!.isEmpty()) null else skuDetailsList?.get(position)
    }

    fun setSkuDetailsList(list: List<SkuDetails?>) {
        // List inequality compares contents, so passing an equal list skips the redraw.
        if (list != skuDetailsList) {
            skuDetailsList = list
            notifyDataSetChanged()
        }
    }

    open fun onSkuDetailsClicked(skuDetails: SkuDetails) { }

    inner class SkuDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(skuDetails: SkuDetails?) {
            if (skuDetails != null) {
                // Keeps only the text before the first '(', so a title of "Gold (Pack)" becomes
                // "Gold ".
                val title = skuDetails.title.substring(0, skuDetails.title.indexOf("("))
                itemView.findViewById<TextView>(R.id.tvPackageName).text = title
                itemView.findViewById<TextView>(R.id.tvFeatures).text = skuDetails.description
            }
        }

        init {
            itemView.setOnClickListener { v: View? ->
                val skuDetails = getItem(adapterPosition)
                if (skuDetails != null) {
                    onSkuDetailsClicked(skuDetails)
                }
            }
        }
    }
}
