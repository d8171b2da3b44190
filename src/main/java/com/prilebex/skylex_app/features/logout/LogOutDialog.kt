/*
 * Shows a logout confirmation dialog that cannot be dismissed by back press or an outside tap.
 * Confirming posts an empty fragment result under REQUEST_LOG_OUT to the parent fragment manager,
 * so whichever listener is registered for that key performs the logout.
 */
package com.prilebex.skylex_app.features.logout

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilebex.skylex_app.R

class LogOutDialog : DialogFragment() {


  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return MaterialAlertDialogBuilder(requireActivity())
        .setTitle(R.string.profile_logout_title)
        .setMessage(R.string.profile_logout_description)
        .setCancelable(false)
        .setPositiveButton(R.string.profile_logout_ok) { _, _ ->
          parentFragmentManager.setFragmentResult(REQUEST_LOG_OUT, Bundle.EMPTY)
        }
        .setNegativeButton(R.string.profile_logout_no) { _, _ ->
        }
        .create()
  }

  companion object {
    const val TAG = "LogOutDialog"
    const val REQUEST_LOG_OUT = "request_log_out"
  }
}
