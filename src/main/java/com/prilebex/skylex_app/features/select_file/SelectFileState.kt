/*
 * View-model state holding an optional camera image file, null until assigned.
 */
package com.prilebex.skylex_app.features.select_file

import com.prilebex.skylex_app.base.vm.BaseVmState

import java.io.File

class SelectFileState: BaseVmState() {

    var cameraImageFile: File? = null

}
