package ccom.altarix.viberatorapp.models

import androidx.annotation.StringRes

/**
 * Both fields default to null, so an instance may hold a resource id, a message, both or neither.
 */
data class RetrofitErrorMessage(@StringRes val errorResId: Int? = null,
                                val errorMessage: String? = null)
