/*
 * Event carrying a chosen File; data class, so equality follows the file.
 */
package com.prilebex.skylex_app.features.select_file

import com.prilebex.skylex_app.base.vm.BaseViewEvent

import java.io.File

sealed class SelectFileEvent: BaseViewEvent {

    data class FileSelected(val file: File): SelectFileEvent()

}
