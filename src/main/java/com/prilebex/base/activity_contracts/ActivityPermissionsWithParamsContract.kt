package com.prilebex.base.activity_contracts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

class ActivityPermissionsWithParamsContract :
    ActivityResultContract<ActivityPermissionsRequest, ActivityPermissionsResponse>() {

    private val contract = ActivityResultContracts.RequestPermission()
    /**
     * Empty until createIntent runs. Only the most recent request's params are kept, and each
     * result is paired with them.
     */
    private var params: Bundle = Bundle.EMPTY

    /**
     * Create an intent that can be used to request the permission.
     *
     * The request's params are kept and handed back together with the result
     * in [parseResult].
     */
    override fun createIntent(context: Context, input: ActivityPermissionsRequest): Intent {
        params = input.params
        return contract.createIntent(context, input.permission)
    }

    /**
     * The granted flag comes from RequestPermission. The params are whatever createIntent last
     * saved.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityPermissionsResponse {
        return ActivityPermissionsResponse(
            granted = contract.parseResult(resultCode, intent),
            params = params
        )
    }
}

/**
 * Shared key for writing and reading the single string param.
 */
internal const val EXTRA_ONE = "extra_one"
