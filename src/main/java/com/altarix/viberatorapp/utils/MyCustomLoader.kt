/*
 * Shows toasts and two-button alert dialogs using the context given at construction.
 */
package com.altarix.viberatorapp.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

class MyCustomLoader(private val mContext: Context?) {

    fun showToast(contentMsg: String) {
        // With a null context the toast is silently skipped.
        if (mContext != null) {
            Toast.makeText(mContext, contentMsg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showAlertDialog(
        title: String,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String,
        okListener: DialogInterface.OnClickListener
    ) {
        // Unlike showToast, a null context throws here. The negative button has no listener, so
        // pressing it only dismisses the dialog.
        AlertDialog.Builder(mContext!!).setTitle(title).setMessage(message)
            .setPositiveButton(positiveButtonText, okListener)
            .setNegativeButton(negativeButtonText, null).create().show()
    }

}
