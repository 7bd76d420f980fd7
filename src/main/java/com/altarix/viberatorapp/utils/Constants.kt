package com.altarix.viberatorapp.utils

import android.os.Environment

class Constants {
    private val APP_NAME = "V Massager"
    val DATE_FORMAT_DISPLAY = "dd MMM, yyyy"
    /**
     * Single "d" gives the day without a leading zero.
     */
    val DATE_FORMAT_SERVER = "yyyy-MM-d"

    // base path to store all the media files
    val LOCAL_STORAGE_BASE_PATH_FOR_MEDIA = Environment.getExternalStorageDirectory().toString() + "/" + APP_NAME

    // base path to store posted images
    val LOCAL_STORAGE_BASE_PATH_FOR_POSTED_IMAGES = LOCAL_STORAGE_BASE_PATH_FOR_MEDIA + "/" + "Post/Images/"

    // this specific folder is for storing users uploaded photos
    val LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS = LOCAL_STORAGE_BASE_PATH_FOR_MEDIA + "/" + "User/Photos/"

    /**
     * Matches the 0 default that UserPrefsManager.purchased returns when nothing is saved.
     */
    var PURCHASED_NONE = 0
        private set
    val PURCHASED_SILVER = 1
    val PURCHASED_GOLD = 2
    val PURCHASED_DIAMOND = 3
}
