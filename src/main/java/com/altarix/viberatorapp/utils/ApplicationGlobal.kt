/*
 * At app start, records the device language code and creates a MediaPlayer set to the music
 * stream, keeping both in companion fields for app-wide access.
 */
package com.altarix.viberatorapp.utils

import android.app.Application
import android.media.AudioManager
import android.media.MediaPlayer

import java.util.Locale

class ApplicationGlobal : Application() {
    override fun onCreate() {
        super.onCreate()

        Locale.getDefault()
            .also { deviceLocale = it.language }

        backgroundMp = MediaPlayer()
        backgroundMp.setAudioStreamType(AudioManager.STREAM_MUSIC)
    }

    companion object {

        var deviceLocale: String = ""
            private set

        var token = ""

        /**
         * This is assigned only in onCreate, so reading it earlier throws.
         */
        lateinit var backgroundMp: MediaPlayer


        var globalVar = "I am Global Variable"
    }
}
