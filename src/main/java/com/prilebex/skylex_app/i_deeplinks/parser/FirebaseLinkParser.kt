/*
 * Resolves an incoming URI through the Firebase Dynamic Links client and maps it to a DeepLinkType
 * inside a suspend call. A null URI, a failed lookup or a link without a last path segment all
 * yield Success(None). Only UserProfileLink carries data, and Error appears only when the call
 * itself throws synchronously.
 */
package com.prilebex.skylex_app.i_deeplinks.parser

import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.deeplinks.DeepLinkType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FirebaseLinkParser(private val firebaseDynamicLinks: FirebaseDynamicLinks) :
    DeepLinkParser {
    override suspend fun parseDeepLink(uri: Uri?): RequestResult<DeepLinkType> =
        suspendCoroutine { continuation ->
            try {
                // A null URI short-circuits without calling Firebase.
                if (uri == null) {
                    continuation.resume(RequestResult.Success(DeepLinkType.None))
                } else {
                    firebaseDynamicLinks.getDynamicLink(uri).addOnCompleteListener { task ->
                        // The last path segment of a profile link is the user id
                        val userId = if (task.isSuccessful) {
                            task.result?.link?.lastPathSegment
                        } else {
                            ""
                        }.orEmpty()

                        // For example, a resolved link ending in /profile/42 yields
                        // UserProfileLink("42"), while a link with no path yields None.
                        continuation.resume(
                            RequestResult.Success(
                                if (userId.isNotEmpty()) {
                                    DeepLinkType.UserProfileLink(userId)
                                } else {
                                    DeepLinkType.None
                                }
                            )
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                continuation.resume(RequestResult.Error(e))
            }
        }
}
