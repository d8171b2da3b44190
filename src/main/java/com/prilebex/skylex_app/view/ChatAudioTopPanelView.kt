/*
 * Shows a chat audio panel that slides down from above while audio is paused or playing and slides
 * back up when closed. render() turns each AudioPanelState into visibility, the play/pause icon,
 * progress and sender/time text, and None changes nothing. isVisibleToUser guards the slide
 * animations so that repeated renders in the same state do not restart them. The panel starts
 * shifted up by its own height, set at once or after its first layout. Taps on play and close go
 * to the replaceable onPlayToggled and onCloseClicked callbacks.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.view.ViewCompat

import com.prilebex.base.utils.actionIfChanged
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.drawable.LinearProgressDrawable
import com.prilebex.skylex_app.drawable.PlayPauseDrawable

/**
 * Duration in milliseconds shared by the show and hide slides.
 */
private const val ANIMATION_DURATION = 250L

class ChatAudioTopPanelView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

	private val progressDrawable = LinearProgressDrawable()
	private val playDrawable = PlayPauseDrawable(context)
	/**
	 * Holds the target of the last started slide, not the measured position, and starts false to
	 * match the initial off-screen offset.
	 */
	private var isVisibleToUser: Boolean = false

	/**
	 * JvmName renames the generated setters so they do not clash on the JVM with the explicit
	 * setOnCloseClicked and setOnPlayToggled functions, which take the same parameter type.
	 */
	@set:JvmName("onCloseClickedValue")
	var onCloseClicked: () -> Unit = {}
	fun setOnCloseClicked(action: () -> Unit) { onCloseClicked = action }
	@set:JvmName("onPlayToggledValue")
	var onPlayToggled: () -> Unit = {}
	fun setOnPlayToggled(action: () -> Unit) { onPlayToggled = action }

	init {
		LayoutInflater.from(context).inflate(R.layout.view_chat_audio_top_panel, this)
		setBackgroundColor(color(R.color.white))
		initDrawables()
		findViewById<ImageView>(R.id.iv_play).setImageDrawable(playDrawable)
		findViewById<ImageView>(R.id.iv_progress).setImageDrawable(progressDrawable)
		initListeners()
		// Height is zero before layout, so the upward offset waits for the first layout in order
		// to hide the whole panel.
		if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
			translationY = -height.toFloat()
		} else {
			addOnLayoutChangeListener(object : OnLayoutChangeListener {
				override fun onLayoutChange(
					view: View,
					left: Int,
					top: Int,
					right: Int,
					bottom: Int,
					oldLeft: Int,
					oldTop: Int,
					oldRight: Int,
					oldBottom: Int
				) {
					// Removed after the first call so that later layout passes cannot push a
					// visible panel back off-screen.
					view.removeOnLayoutChangeListener(this)
					translationY = -height.toFloat()
				}
			})
		}
	}

	fun render(state: AudioPanelState) {
		when (state) {
			is AudioPanelState.Closed -> {
				hideWithAnimation()
			}
			is AudioPanelState.Paused -> {
				showWithAnimation()
				updateText(state.messageId, state.senderName, state.messageTime)
				playDrawable.setUsePlayIcon(true)
				progressDrawable.setProgress(state.progress)
			}
			is AudioPanelState.Playing -> {
				showWithAnimation()
				updateText(state.messageId, state.senderName, state.messageTime)
				playDrawable.setUsePlayIcon(false)
				progressDrawable.setProgress(state.progress)
			}
			is AudioPanelState.None -> Unit
		}
	}

	private fun showWithAnimation() {
		if (isVisibleToUser) {
			return
		}
		isVisibleToUser = true
		animate()
			.translationY(0f)
			.setDuration(ANIMATION_DURATION)
			.setInterpolator(AccelerateDecelerateInterpolator())
			.start()
	}

	private fun hideWithAnimation() {
		if (!isVisibleToUser) {
			return
		}
		isVisibleToUser = false
		animate()
			.translationY(-height.toFloat())
			.setDuration(ANIMATION_DURATION)
			.setInterpolator(AccelerateDecelerateInterpolator())
			.start()
	}

	private fun initDrawables() {
		// SRC_IN keeps each drawable's shape and paints it in one colour, so both icons share the
		// same tint.
		val colorFilter = PorterDuffColorFilter(
			color(R.color.dodger_blue),
			PorterDuff.Mode.SRC_IN
		)
		progressDrawable.colorFilter = colorFilter
		playDrawable.colorFilter = colorFilter
		progressDrawable.setProgress(50f)
	}

	private fun initListeners() {
		findViewById<ImageView>(R.id.iv_play).setOnClickListener {
			onPlayToggled()
		}
		findViewById<ImageView>(R.id.iv_close).setOnClickListener {
			onCloseClicked()
		}
	}

	private fun updateText(messageId: String, senderName: String, messageTime: String) {
		// Text is rebuilt only when the shown message changes
		findViewById<TextView>(R.id.tv_text).actionIfChanged(messageId) {
			// Example result: the sender name in bold, a space, then the message time.
			findViewById<TextView>(R.id.tv_text).text = buildSpannedString {
				bold {
					append(senderName)
				}
				append(" ")
				append(messageTime)
			}
		}
	}

}
