/*
 * Shows Pattern names as checkable rows for PatternFragment. Tapping a name makes it the single
 * selected row, toggles the item's patternChecked flag and asks the fragment to vibrate the
 * pattern at that index. The whole list is then rebound so the check mark moves to the tapped row.
 */
package com.altarix.viberatorapp.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.Pattern
import com.altarix.viberatorapp.views.fragments.PatternFragment

class PatternAdapter(
    val items: ArrayList<Pattern>,
    val context: PatternFragment
): RecyclerView.Adapter<PatternAdapter.ViewHolder>() {
    var selectedPosition = -1

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(context.activityContext)
            .inflate(R.layout.row_pattern, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item: Pattern = items[position]
        holder.tvPatternName.text = item.patternName
        // Only the row equal to selectedPosition is checked; the initial -1 leaves every row
        // unchecked.
        holder.tvPatternName.isChecked = position == selectedPosition
        holder.tvPatternName.setOnClickListener {
            selectedPosition = position
            item.patternChecked = !item.patternChecked
            // The fragment receives the row index rather than the Pattern object.
            context.viberatePattern(position)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(row: View): RecyclerView.ViewHolder(row) {
        val tvPatternName: CheckedTextView = row.findViewById<CheckedTextView>(R.id.tvPatternName)!!
    }
}
