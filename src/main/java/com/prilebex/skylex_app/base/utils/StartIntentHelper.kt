/*
 * Starts external apps through implicit intents from a plain context: an email client for an
 * address, a browser for a link, the dialer for a number and a maps web page for an address. Each
 * method adds FLAG_ACTIVITY_NEW_TASK because the context need not be an activity. Failures are not
 * thrown; each one goes to the caller's errorAction, wrapped in a matching error type.
 */
package com.prilebex.skylex_app.base.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri

import androidx.core.content.ContextCompat

import com.prilebex.base.errors.CallANumberError
import com.prilebex.base.errors.NoEmailClientFoundError
import com.prilebex.base.errors.OpenAddressInMapError
import com.prilebex.base.errors.OpenWebLinkError
import com.prilebex.skylex_app.R

class StartIntentHelper(private val context: Context) {


    fun sendEmail(email: String, errorAction: (Throwable) -> Unit) {
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", email, null)
        )
        try {
            // Checks that some app handles mailto before showing the chooser; if none does, the
            // caller gets NoEmailClientFoundError with no cause.
            val activities: List<ResolveInfo> = context.getPackageManager().queryIntentActivities(
                intent,
                0
            )
            if (activities.isNotEmpty()) {
                val intentChooser = Intent.createChooser(
                    intent,
                    context.getString(R.string.profile_select_email_client)
                )
                intentChooser.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                ContextCompat.startActivity(context, intentChooser, null)
            } else {
                errorAction(NoEmailClientFoundError())
            }
        } catch (e: Exception) {
            errorAction(NoEmailClientFoundError(e))
        }
    }

    fun openWebLink(link: String, errorAction: (Throwable) -> Unit) {
        try {
            // A link that doesn't start with "http" gets an https prefix, so a bare host name
            // opens over https. Links that already start with http or https are kept as they are.
            val correctedLink = if (!link.startsWith("http")) {
                "https://$link"
            } else {
                link
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(correctedLink))
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            errorAction(OpenWebLinkError(e))
        }

    }

    fun makeACall(number: String, errorAction: (Throwable) -> Unit) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            errorAction(CallANumberError(e))
        }
    }

    fun openAddressInMap(address: String, errorAction: (Throwable) -> Unit) {
        try {
            // The address is URL-encoded so that spaces and commas stay inside the single query
            // parameter.
            val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(address)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            errorAction(OpenAddressInMapError(e))
        }

    }
}

private const val DEFAULT_EMAIL_SCHEME = "mailto"
