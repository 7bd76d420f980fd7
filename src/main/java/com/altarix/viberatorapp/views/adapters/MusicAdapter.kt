/*
 * Lists Music items as rows for MusicFragment and keeps a single selected row. A click records the
 * row's position, flips the item's musicChecked flag and hands the item's file and name to the
 * fragment. It then redraws every row so the checked text and highlighted background follow
 * selectedPosition.
 */
package com.altarix.viberatorapp.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.Music
import com.altarix.viberatorapp.views.fragments.MusicFragment

class MusicAdapter(
    val items: ArrayList<Music>,
    val context: MusicFragment,
    val purchaseId: Int
): RecyclerView.Adapter<MusicAdapter.ViewHolder>() {
    /**
     * Position of the highlighted row; -1 matches no index, so no row starts selected.
     */
    var selectedPosition = -1

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(context.activityContext)
            .inflate(R.layout.row_music, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item: Music = items[position]
        holder.ivMusicImage.setImageResource(item.musicImage)
        holder.tvMusicName.text = item.musicName
        // Checked state comes from selectedPosition on every bind, not from item.musicChecked, so
        // at most one row shows as checked.
        holder.tvMusicName.isChecked = position == selectedPosition
        holder.llMusic.setOnClickListener{
            selectedPosition = position
            item.musicChecked = !item.musicChecked
            // Purchase ids 2 and 3 play directly; any other id shows the popup first
            if (purchaseId == 3 || purchaseId == 2) {
                context.playMusic(item.musicFile, item.musicName)
            } else {
                context.showPopupWindow(it, item.musicFile, item.musicName)
            }
            // Rebinding all rows is what clears the previous row's highlight, and each rebind
            // installs a fresh listener with the current position.
            notifyDataSetChanged()
        }
        // The background follows the checked state just set above, so the selected row and the
        // others swap drawables on each redraw.
        if (holder.tvMusicName.isChecked) holder.llMusic.setBackgroundResource(R.drawable.drawable_selected_music_row_background)
        else holder.llMusic.setBackgroundResource(R.drawable.drawable_music_row_background)
    }

    class ViewHolder(row: View): RecyclerView.ViewHolder(row) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        var llMusic: LinearLayout = row.findViewById<LinearLayout>(R.id.llMusic)!!
        var ivMusicImage: ImageView = row.findViewById<ImageView>(R.id.ivMusicImage)!!
        var tvMusicName: CheckedTextView = row.findViewById<CheckedTextView>(R.id.tvMusicName)!!
    }
}
