/*
 * Supplies a FragmentPagerAdapter from a list of Tab models, one page per entry. Each page uses
 * its tab's fragment and, only when isShowTabName is set, its name as the page title.
 */
package com.altarix.viberatorapp.views.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.altarix.viberatorapp.models.Tab

class TabsAdapter(
    fm: FragmentManager,
    private val tabsList: List<Tab>,
) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return tabsList.size
    }

    override fun getItem(position: Int): Fragment {
        return tabsList[position].tabFragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (tabsList[position].isShowTabName) tabsList[position].tabName else ""
    }
}
