/*
 * Reports whether the runtime permissions a feature needs have been granted, with one method for
 * each group of permissions. Every check returns true below API 23 (M), where permissions are
 * granted at install time. On newer versions, a check is true only when all of its listed
 * permissions are granted. The Fragment versions call requireContext, so calling them while the
 * fragment is not attached throws IllegalStateException.
 */
package com.prilebex.skylex_app.features.select_file.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionsHelper {
        /**
         * Storage counts as granted only when both WRITE_EXTERNAL_STORAGE and
         * READ_EXTERNAL_STORAGE are granted. Either one alone gives false.
         */
        fun hasStoragePermissions(fragment: Fragment): Boolean {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Requires both RECORD_AUDIO and READ_PHONE_STATE. This makes it stricter than
         * hasRecordAudioPermissions, which checks only RECORD_AUDIO.
         */
        fun hasCallPermissions(fragment: Fragment): Boolean {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED)
        }

        fun hasRecordAudioPermissions(fragment: Fragment): Boolean {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED)
        }

        fun hasCameraPermissions(fragment: Fragment): Boolean {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(
                fragment.requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Delegates to the Context version, so both versions give the same answer for an attached
         * fragment.
         */
        fun hasContactsPermissions(fragment: Fragment): Boolean {
            return hasContactsPermissions(fragment.requireContext())
        }

    fun hasContactsPermissions(context: Context): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED)
    }
 }
