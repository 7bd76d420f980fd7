/*
 * Keeps subscription flags and a purchased item id in the app-private "Discount" shared
 * preferences file. One editor, created at construction, is reused by every save method, and each
 * save applies at once. Getters read straight from the preferences, so they see the new values as
 * soon as a save returns.
 */
package com.altarix.viberatorapp.models.preferences

import android.content.Context
import android.content.SharedPreferences

class UserPrefsManager(context: Context) {
    private val mSharedPreferences: SharedPreferences
    private val mEditor: SharedPreferences.Editor

    init {
        mSharedPreferences = context.getSharedPreferences(PREFS_FILENAME, PREFS_MODE)
        // This single editor is shared by all save methods; because each of them calls apply, no
        // change is left pending between calls.
        mEditor = mSharedPreferences.edit()
    }

    /**
     * Reads the same key as purchasedId, and returns 0 when nothing has been saved or after
     * clearUserPrefs.
     */
    val purchased: Int
        get() = mSharedPreferences.getInt(PREFS_PURCHASED, 0)

    val isSilverSubs: Boolean
        get() = mSharedPreferences.getBoolean(PREFS_SILVER_SUB, false)
    val isGoldSubs: Boolean
        get() = mSharedPreferences.getBoolean(PREFS_GOLD_SUB, false)
    val isDiamondSubs: Boolean
        get() = mSharedPreferences.getBoolean(PREFS_DIAMOND_SUB, false)

    /**
     * Clear user preferences from local SharedPreferences
     */
    fun clearUserPrefs() {
        // After this, every subscription getter returns false and both purchase getters return 0.
        mEditor.clear()
        mEditor.apply()
    }

    /**
     * Save whether the user has the silver subscription.
     */
    fun saveIsSilverSubs(isSilverSubs: Boolean?) {
        // A null argument throws NullPointerException at the !! before anything is written; the
        // gold and diamond savers behave the same way.
        mEditor.putBoolean(PREFS_SILVER_SUB, isSilverSubs!!)
        mEditor.apply()
    }

    fun saveIsGoldSubs(isGoldSubs: Boolean?) {
        mEditor.putBoolean(PREFS_GOLD_SUB, isGoldSubs!!)
        mEditor.apply()
    }

    fun saveIsDiamondSubs(isDiamondSubs: Boolean?) {
        mEditor.putBoolean(PREFS_DIAMOND_SUB, isDiamondSubs!!)
        mEditor.apply()
    }

    fun savePurchasedId(purchaseId: Int) {
        mEditor.putInt(PREFS_PURCHASED, purchaseId)
        mEditor.apply()
    }

    val purchasedId: Int
        get() = mSharedPreferences.getInt(PREFS_PURCHASED, 0)

    companion object {
        private val PREFS_MODE = Context.MODE_PRIVATE
        private val PREFS_FILENAME = "Discount"
        private val PREFS_SILVER_SUB = "silver"
        private val PREFS_GOLD_SUB = "gold"
        private val PREFS_DIAMOND_SUB = "diamond"
        private val PREFS_PURCHASED = "purchasedItem"
    }
}
