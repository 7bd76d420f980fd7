/*
 * Shared setup for list screens. init finds the RecyclerView and applies the subclass's layout
 * manager, or a vertical LinearLayoutManager if it returns null. It adds an optional divider and
 * the adapter, then calls setData last so data arrives after the adapter is attached.
 * showNoDataText chooses between the empty-state TextView and showMessage by the adapter's item
 * count.
 */
package com.altarix.viberatorapp.views.fragments

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altarix.viberatorapp.R

abstract class BaseRecyclerViewFragment : BaseFragment() {


    abstract fun onPullDownToRefresh()

    abstract fun setData()

    abstract fun getLayoutManager(): RecyclerView.LayoutManager?

    abstract fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>?

    abstract fun isShowRecyclerViewDivider(): Boolean

    override fun init() {

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = getLayoutManager() ?: LinearLayoutManager(activity)

        if (isShowRecyclerViewDivider()) {
            recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        }
        recyclerView.adapter = getRecyclerViewAdapter()

        setData()
    }

    fun showNoDataText(@StringRes resId: Int?, message: String?) {

        // With items in the list the text goes to showMessage, otherwise into the empty-state view.
        if (resId == null && message == null) {
            hideNoDataText()

        } else {
            // For example, a resId with 3 items in the adapter goes to showMessage. With 0 items,
            // tvNoData becomes visible and shows message, or the resource string when message is
            // null.
            val itemCount = getRecyclerViewAdapter()!!.itemCount
            if (itemCount > 0) {
                showMessage(resId, message, false)

            } else {
                view!!.findViewById<TextView?>(R.id.tvNoData)?.visibility = View.VISIBLE
                view!!.findViewById<TextView?>(R.id.tvNoData)?.text = message ?: getString(resId!!)
            }
        }
    }

    private fun hideNoDataText() {
        view!!.findViewById<TextView?>(R.id.tvNoData)?.visibility = View.GONE
    }
}
