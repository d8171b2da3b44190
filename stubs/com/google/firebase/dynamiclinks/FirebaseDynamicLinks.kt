// Stand-in for Firebase Dynamic Links: a link is built here from its parameters (the domain prefix with the deep link
// and the app parameters as its query; no link service shortens it, so the short link is that link) and a link read
// back to the deep link it carries.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException

class FirebaseDynamicLinks private constructor() {

    fun createDynamicLink() = DynamicLink.Builder()

    /** The deep link of a link built here; null data for any other link. */
    fun getDynamicLink(dynamicLink: Uri): Task<PendingDynamicLinkData> = Tasks.forResult(
        dynamicLink.takeIf { it.isHierarchical }?.getQueryParameter("link")?.let { PendingDynamicLinkData(Uri.parse(it)) }
    )

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DynamicLink private constructor() {

    class Builder internal constructor() {
        private var domainUriPrefix: String? = null
        private var link: Uri? = null
        private var android: AndroidParameters? = null
        private var ios: IosParameters? = null

        fun setDomainUriPrefix(domainUriPrefix: String) = apply { this.domainUriPrefix = domainUriPrefix }

        fun setLink(link: Uri) = apply { this.link = link }

        fun setAndroidParameters(parameters: AndroidParameters) = apply { android = parameters }

        fun setIosParameters(parameters: IosParameters) = apply { ios = parameters }

        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val prefix = domainUriPrefix ?: return Tasks.forException(FirebaseException("No domain URI prefix set"))
            val link = link ?: return Tasks.forException(FirebaseException("No link set"))
            val uri = Uri.parse(prefix).buildUpon().appendQueryParameter("link", link.toString())
            android?.let { uri.appendQueryParameter("apn", it.packageName).appendQueryParameter("amv", "${it.minimumVersion}") }
            ios?.let {
                uri.appendQueryParameter("ibi", it.bundleId).appendQueryParameter("isi", it.appStoreId)
                    .appendQueryParameter("imv", it.minimumVersion)
            }
            return Tasks.forResult(ShortDynamicLink(uri.build()))
        }
    }

    class AndroidParameters private constructor(internal val packageName: String, internal val minimumVersion: Int) {
        /** For this app's package. */
        class Builder {
            private var minimumVersion = 0

            fun setMinimumVersion(minimumVersion: Int) = apply { this.minimumVersion = minimumVersion }

            fun build() = AndroidParameters(FirebaseApp.getInstance().applicationContext.packageName, minimumVersion)
        }
    }

    class IosParameters private constructor(
        internal val bundleId: String,
        internal val appStoreId: String,
        internal val minimumVersion: String,
    ) {
        class Builder(private val bundleId: String) {
            private var appStoreId = ""
            private var minimumVersion = ""

            fun setAppStoreId(appStoreId: String) = apply { this.appStoreId = appStoreId }

            fun setMinimumVersion(minimumVersion: String) = apply { this.minimumVersion = minimumVersion }

            fun build() = IosParameters(bundleId, appStoreId, minimumVersion)
        }
    }
}

class ShortDynamicLink internal constructor(val shortLink: Uri?)

class PendingDynamicLinkData internal constructor(val link: Uri?)
