/*
 * Provides a chat input bar that shows either a send button or an audio button, depending on
 * whether the field holds non-blank text. Every edit in et_input passes through the TextWatcher
 * into onTextChanged, which sets the visibility and enabled state of btn_send and iv_audio.
 * Callers get events only through the lambda properties. Touch handling on iv_audio is attached
 * only by enableRecordAudio.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilebex.skylex_app.R

class ChatInputWithAudioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * The initializer does not run the setter, so visibility is computed at construction only when
     * getAttributes assigns this from XML attributes.
     */
    var audioEnabled: Boolean = true
        set(value) {
            field = value
            // Recomputes visibility as for an empty field, not from the current contents of
            // et_input; the next edit recomputes it from the real text.
            onTextChanged(text = "")
        }

    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setOnSendClicked function, which has the same signature.
     */
    @set:JvmName("onSendClickedValue")
    var onSendClicked: (text: String) -> Unit = {}
    fun setOnSendClicked(action: (text: String) -> Unit) { onSendClicked = action }
    @set:JvmName("onSendAttachmentClickedValue")
    var onSendAttachmentClicked: () -> Unit = {}
    fun setOnSendAttachmentClicked(action: () -> Unit) { onSendAttachmentClicked = action }
    var onAudioPermissionsRequired: () -> Unit = {}
    var onRecordAudioTapped: () -> Unit = {}

    /**
     * The iv_audio listener reads this on every touch, so reassigning it changes the handling
     * without reinstalling the listener; returning true consumes the event.
     */
    var touchDelegate: (MotionEvent) -> Boolean = { false }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_input, this, true)
        setBackgroundResource(R.color.white)
        isFocusable = true
        isFocusableInTouchMode = true
        isEnabled = true

        findViewById<ImageButton>(R.id.btn_send).setOnClickListener {
            // Passes the untrimmed text and leaves the field unchanged, so callers clear it with
            // clearText; a null Editable sends nothing.
            findViewById<AppCompatEditText>(R.id.et_input).text?.toString()?.let(onSendClicked::invoke)
        }
        findViewById<ImageView>(R.id.iv_send_attachment).setOnClickListener { onSendAttachmentClicked() }
        findViewById<AppCompatEditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Each edit, including clearText, updates the buttons once the new text is in place.
            override fun afterTextChanged(s: Editable?) = this@ChatInputWithAudioView.onTextChanged(text = s?.toString() ?: "")
        })

        getAttributes(context, attrs)
    }

    fun clearText() = findViewById<AppCompatEditText>(R.id.et_input).setText("")

    fun showTopDivider(show: Boolean) =
        findViewById<View>(R.id.v_input_top_divider).setVisibility(if (show) VISIBLE else GONE)

    /**
     * Either branch replaces the iv_audio touch listener; with true, touchDelegate is reset and
     * any delegate set earlier is discarded.
     */
    fun enableRecordAudio(enable: Boolean) {
        if (!enable) {
            findViewById<ImageView>(R.id.iv_audio).setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        onAudioPermissionsRequired()
                        true
                    }
                    else -> false
                }
            }
        } else {
            touchDelegate = {
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        onRecordAudioTapped()
                        true
                    }
                    else -> false
                }
            }
            findViewById<ImageView>(R.id.iv_audio).setOnTouchListener { _, event ->
                touchDelegate(event)
            }
        }
    }

    fun cancelTouch() {
        // Synthesizes an ACTION_UP at (0,0) so a handler tracking a press on iv_audio sees it end;
        // the default handlers return false for it and fire no callback.
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)
        try {
            findViewById<ImageView>(R.id.iv_audio).dispatchTouchEvent(event)
        } finally {
            event.recycle()
        }
    }

    private fun getAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null)
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ChatInputWithAudioView,
                0,
                0,
            )
                .run {
                    try {
                        // Reads the styleable's first attribute, defaulting to true; assigning
                        // through the setter refreshes the buttons.
                        audioEnabled = getBoolean(0, true)
                    } finally {
                        recycle()
                    }
                }
    }

    private fun onTextChanged(text: String) {
        // Whitespace-only text counts as empty: "  " trims to "", so hasText is false. With
        // audioEnabled true, send hides and audio shows; with it false, send stays visible but
        // disabled and audio hides.
        text.trim().let { it.isNotEmpty() }.also { hasText ->
            findViewById<ImageButton>(R.id.btn_send).apply {
                visibility = if (!hasText && audioEnabled) GONE else VISIBLE
            }
            findViewById<ImageButton>(R.id.btn_send).isEnabled = hasText
            findViewById<ImageView>(R.id.iv_audio).apply {
                visibility = if (hasText || !audioEnabled) GONE else VISIBLE
            }
        }
    }
}
