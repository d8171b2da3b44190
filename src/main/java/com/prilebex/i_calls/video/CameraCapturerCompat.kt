package com.prilebex.i_calls.video

import android.content.Context
import com.twilio.video.VideoCapturer

/**
 * The camera a local video track captures from, switchable between the front and back cameras.
 */
class CameraCapturerCompat(context: Context, source: Source) : VideoCapturer {

    enum class Source { FRONT_CAMERA, BACK_CAMERA }

    var cameraSource: Source = source
        private set

    fun switchCamera() {
        cameraSource = if (cameraSource == Source.FRONT_CAMERA) Source.BACK_CAMERA else Source.FRONT_CAMERA
    }
}
