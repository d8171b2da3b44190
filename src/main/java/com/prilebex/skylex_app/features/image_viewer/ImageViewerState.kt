/*
 * Empty view-model state for the image viewer, adding nothing to BaseVmState.
 */
package com.prilebex.skylex_app.features.image_viewer

import com.prilebex.skylex_app.base.vm.BaseVmState

class ImageViewerState : BaseVmState()
