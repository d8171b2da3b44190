/*
 * Turns a gallery pick into a ContractSelectResult: createIntent asks any app offering openable
 * content for one image, and parseResult maps the returned Intent.
 */
package com.prilebex.base.activity_contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Picks one image from the gallery; launched with Unit.
 */
class SelectImageFromGalleryContract : ActivityResultContract<Unit, ContractSelectResult>() {

    override fun createIntent(context: Context, input: Unit): Intent =
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }

    override fun parseResult(resultCode: Int, intent: Intent?): ContractSelectResult {
        return when (resultCode) {
            // The returned data may still be null on RESULT_OK, so Selected can carry a null uri.
            Activity.RESULT_OK -> ContractSelectResult.Selected(uri = intent?.data)
            else -> ContractSelectResult.Cancelled
        }
    }
}
