/*
 * Phone number input with a delete-character button. Typed text is reformatted by
 * PhoneNumberFormattingTextWatcher, and the delete button is visible only while the field holds
 * non-blank text. A short tap on the button removes one trailing character. Holding it starts
 * repeated deletion on a main-looper Handler, first after 150 ms and then every 250 ms until the
 * field is empty. Pending deletions are cancelled on detach. phone returns the formatPhone result,
 * while text returns the field contents unchanged.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.VibratorUtils
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.formatPhone

class PhoneEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val etPhoneFormatter = PhoneNumberFormattingTextWatcher()

    /**
     * Runs the repeated-delete runnable on the UI thread, which is required because it edits the
     * EditText.
     */
    private val buttonHandler = Handler(Looper.getMainLooper())

    init {
        inflate(context, R.layout.view_phone_edit_text, this)
        orientation = HORIZONTAL
        initListeners()
    }

    /**
     * Invoked after every delete attempt, including attempts where the field was already empty.
     */
    var deleteLastPhoneCharAction: () -> Unit = {}

    /**
     * Returns the text after formatPhone; text returns it unformatted.
     */
    val phone: String
        get() = findViewById<EditText>(R.id.et_number).text.toString().formatPhone()

    /**
     * Appends to the existing contents rather than replacing them, and the appended text passes
     * through the formatting watcher.
     */
    fun setText(text: String) {
        findViewById<EditText>(R.id.et_number).apply {
            this.text.append(text)
        }
    }

    val text: String get() = findViewById<EditText>(R.id.et_number).text.toString()

    override fun onDetachedFromWindow() {
        // Without this, a held button could keep re-posting deletions after the view has left the
        // window.
        buttonHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private fun initListeners() {
        findViewById<ImageButton>(R.id.btn_delete_char).setOnTouchListener(
            createDeleteTouchListener()
        )

        findViewById<EditText>(R.id.et_number).apply {
            addTextChangedListener(etPhoneFormatter)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                override fun afterTextChanged(s: Editable?) {
                    // The text is trimmed first, so a whitespace-only field also hides the button.
                    val visibility = if (s.toString().trim().isNotEmpty()) View.VISIBLE else View.GONE
                    this@PhoneEditTextView.findViewById<ImageButton>(R.id.btn_delete_char).visibility = visibility
                }
            })
        }

    }

    /**
     * Always removes the last character, wherever the cursor is, and returns whether anything was
     * deleted; the repeat runnable stops once this returns false. Example: "12" gives end 2,
     * delete(1, 2) leaves "1" and returns true.
     */
    private fun deleteLastPhoneChar(): Boolean {
        val phoneEditText = findViewById<EditText>(R.id.et_number)
        val end = phoneEditText.text.length
        return if (end > 0) {
            VibratorUtils.vibrateOnceWeak(context)
            phoneEditText.text.delete(end - 1, end)
            deleteLastPhoneCharAction()
            true
        } else {
            deleteLastPhoneCharAction()
            false
        }
    }

    private fun createDeleteTouchListener(): OnTouchListener {
        return object : OnTouchListener {
            /**
             * Fires first 150 ms after the press, then re-posts itself every 250 ms. Holding for
             * 400 ms deletes at 150 ms and again at 400 ms.
             */
            private val deleteLastCharRunnable = object : Runnable {

                override fun run() {
                    SkylexLog.log("run")
                    isLongTap = true
                    if (!deleteLastPhoneChar()) {
                        // Once the field is empty, the release still calls deleteLastPhoneChar,
                        // which then only invokes deleteLastPhoneCharAction.
                        isLongTap = false // there is no more chars to delete
                        return
                    } else {
                        buttonHandler.postDelayed(this, DEFAULT_MAX_DELAY_DELETE_CHAR)
                    }
                }
            }
            /**
             * Decides what the release does. Releasing at 100 ms cancels the pending runnable with
             * isLongTap false, so exactly one character is deleted. After a hold, the release
             * deletes nothing extra.
             */
            var isLongTap: Boolean = false

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        buttonHandler.postDelayed(
                            deleteLastCharRunnable,
                            DEFAULT_MIN_DELAY_DELETE_CHAR
                        )
                    }

                    MotionEvent.ACTION_UP -> {
                        buttonHandler.removeCallbacks(deleteLastCharRunnable)
                        if (!isLongTap) deleteLastPhoneChar()
                        isLongTap = false
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        buttonHandler.removeCallbacks(deleteLastCharRunnable)
                        isLongTap = false
                    }
                }
                // Consuming every event keeps the rest of the gesture on this listener and stops
                // the button's own touch handling from running.
                return true
            }
        }
    }
}

/**
 * Delay in milliseconds between the press and the first repeated deletion.
 */
internal const val DEFAULT_MIN_DELAY_DELETE_CHAR: Long = 150L

/**
 * Interval in milliseconds between later repeated deletions while the button stays pressed.
 */
internal const val DEFAULT_MAX_DELAY_DELETE_CHAR: Long = 250L
