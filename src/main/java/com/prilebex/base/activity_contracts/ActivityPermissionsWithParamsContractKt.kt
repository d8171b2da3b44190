@file:JvmName("ActivityPermissionsWithParamsContractKt")

package com.prilebex.base.activity_contracts

/**
 * Shared key for writing and reading the single string param.
 */
internal const val EXTRA_ONE = "extra_one"
