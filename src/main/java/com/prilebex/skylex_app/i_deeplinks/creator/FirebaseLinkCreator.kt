/*
 * Builds a profile short link through the Firebase Dynamic Links client and turns its callback
 * task into a suspend call. createProfileLink takes the builder from buildLinkParams, which joins
 * the configured host, the profile path and the Android and iOS parameters. It then resumes the
 * coroutine from whichever listener fires and wraps every outcome in RequestResult.
 */
package com.prilebex.skylex_app.i_deeplinks.creator

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.prilebex.base.utils.RequestResult
import com.prilebex.firebase.error.CreateDeepLinkException
import com.prilebex.skylex_app.i_deeplinks.data.IosDeepLinkParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FirebaseLinkCreator(
    private val firebaseDynamicLinks: FirebaseDynamicLinks,
    private val iosDeepLinkParams: IosDeepLinkParams,
    private val deepLinkHost: String
) : DeepLinkCreator {
    override suspend fun createProfileLink(userId: String): RequestResult<String> =
        suspendCoroutine { continuation ->
            try {
                // Exceptions thrown while building or sending the request come back as Error with
                // that exception, while a failed task gives CreateDeepLinkException instead.
                buildLinkParams(userId).buildShortDynamicLink().addOnSuccessListener { link ->
                    val shortLink = link.shortLink?.toString()
                    // A successful task whose short link is null or empty still counts as an
                    // error.
                    continuation.resume(
                        if (shortLink.isNullOrEmpty()) {
                            RequestResult.Error(CreateDeepLinkException())
                        } else {
                            RequestResult.Success(shortLink)
                        }
                    )
                }.addOnFailureListener {
                    continuation.resume(
                        RequestResult.Error(CreateDeepLinkException())
                    )
                }
            } catch (e: Exception) {
                continuation.resume(RequestResult.Error(e))
            }
        }

    private fun buildLinkParams(userId: String): DynamicLink.Builder {
        // The host serves as both the domain prefix and the base of the target, so host H and user
        // 42 give H/profile/42.
        return firebaseDynamicLinks.createDynamicLink().setDomainUriPrefix(deepLinkHost)
            .setLink(Uri.parse("$deepLinkHost/profile/$userId")).setAndroidParameters(
                buildAndroidParams()
            ).setIosParameters(
                buildIosParams()
            )
    }

    private fun buildIosParams(): DynamicLink.IosParameters {
        return DynamicLink.IosParameters.Builder(iosDeepLinkParams.appStorePackage).setAppStoreId(
            iosDeepLinkParams.appStoreId
        ).setMinimumVersion(iosDeepLinkParams.minVersion).build()
    }

    private fun buildAndroidParams(): DynamicLink.AndroidParameters {
        return DynamicLink.AndroidParameters.Builder().setMinimumVersion(10).build()
    }

}
