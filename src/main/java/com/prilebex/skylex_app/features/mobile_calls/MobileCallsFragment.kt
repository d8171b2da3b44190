/*
 * Dial-pad screen that passes keys from a phone keyboard view into a phone field and sends the
 * field's number to the view model when the call key is pressed. A help label is shown only while
 * the field's phone value is empty, and each handler recomputes that after changing the field.
 * Every handler looks its views up again through requireView, so no view reference is held between
 * clicks.
 */
package com.prilebex.skylex_app.features.mobile_calls

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.prilebex.base.utils.VibratorUtils
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.about.AboutState
import com.prilebex.skylex_app.view.PhoneEditTextView
import com.prilebex.skylex_app.view.PhoneKeyboardView
import org.koin.android.viewmodel.ext.android.viewModel

class MobileCallsFragment : BaseFragment<AboutState>(R.layout.fragment_mobile_calls) {

    private val vm: MobileCallsVm by viewModel()

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // Gives the help label a rounded background in code, with 8 dp corners on all sides filled
        // with the alabaster_92 color.
        requireView().findViewById<TextView>(R.id.tv_help)
            .background = MaterialShapeDrawable(
            ShapeAppearanceModel.builder()
                .setAllCornerSizes(8.dpToPx.toFloat())
                .build()
        ).apply { fillColor = ColorStateList.valueOf(requireContext().color(R.color.alabaster_92)) }

        // Listeners are attached here because the keyboard and field views must already exist for
        // requireView lookups.
        initListeners()
    }

    private fun initListeners() {
        // Call key: a short weak vibration, then the field's current phone value goes to the view
        // model, which opens the call screen.
        requireView().findViewById<PhoneKeyboardView>(R.id.phone_keyboard).onCallClick = {
            VibratorUtils.vibrateOnceWeak(requireContext())

            vm.onCallClick(requireView().findViewById<PhoneEditTextView>(R.id.et_phone).phone)
        }
        // Digit key: the key value reaches the field only when the view model's length check on
        // the field's current text passes, so a failed check drops the press; help-label
        // visibility is recomputed either way.
        requireView().findViewById<PhoneKeyboardView>(R.id.phone_keyboard).onButtonClick = {
            VibratorUtils.vibrateOnceWeak(requireContext())

            if (vm.validatePhone(requireView().findViewById<PhoneEditTextView>(R.id.et_phone).text)) {
                requireView().findViewById<PhoneEditTextView>(R.id.et_phone).setText(it)
            }
            requireView().findViewById<TextView>(R.id.tv_help).visibility =
                if (requireView().findViewById<PhoneEditTextView>(R.id.et_phone).phone.isEmpty())
                    View.VISIBLE else View.GONE
        }
        // Deleting the last character also recomputes help-label visibility, so the hint comes
        // back once the phone value is empty.
        requireView().findViewById<PhoneEditTextView>(R.id.et_phone).deleteLastPhoneCharAction = {
            requireView().findViewById<TextView>(R.id.tv_help).visibility =
                if (requireView().findViewById<PhoneEditTextView>(R.id.et_phone).phone.isEmpty())
                    View.VISIBLE else View.GONE
        }
    }

    companion object {

        /**
         * Screen key that MobileCallsScreen returns for navigation.
         */
        const val TAG = "MobileCallsFragment"
    }
}
