/*
 * Opens a system chooser for openable content of any type and maps its result to
 * ContractSelectResult; the Int input is a string resource for the chooser title.
 */
package com.prilebex.base.activity_contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.StringRes

class SelectFileFromGalleryContract : ActivityResultContract<Int, ContractSelectResult>() {

    /**
     * Only the first entry becomes the intent type; the full array is sent only when it has more
     * than one.
     */
    private val allowedMimeTypes: Array<String> = arrayOf("*/*")

    override fun createIntent(
        context: Context,
        @StringRes input: Int
    ): Intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = allowedMimeTypes.first()
        if (allowedMimeTypes.size > 1) {
            putExtra(Intent.EXTRA_MIME_TYPES, allowedMimeTypes)
        }
    }.let { intent -> Intent.createChooser(intent, context.getString(input)) }

    override fun parseResult(resultCode: Int, intent: Intent?): ContractSelectResult {
        return when (resultCode) {
            // An OK result without data still gives Selected with a null uri.
            Activity.RESULT_OK -> ContractSelectResult.Selected(uri = intent?.data)
            else -> ContractSelectResult.Cancelled
        }
    }
}
