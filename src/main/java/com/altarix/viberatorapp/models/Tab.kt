package com.altarix.viberatorapp.models

import androidx.fragment.app.Fragment

/**
 * Stores the given Fragment itself, not a copy; all four properties can be reassigned after
 * construction.
 */
class Tab(tabFragment: Fragment, tabName: String, tabIcon: Int, isShowTabName: Boolean) {

    var tabFragment: Fragment
    var tabName: String
    var tabIcon: Int
    var isShowTabName: Boolean

    init {
        this.tabFragment = tabFragment
        this.tabName = tabName
        this.tabIcon = tabIcon
        this.isShowTabName = isShowTabName
    }

}
