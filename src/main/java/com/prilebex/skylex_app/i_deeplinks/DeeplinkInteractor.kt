/*
 * Wraps deep-link creation and parsing, launches Android share choosers for app and profile links,
 * and keeps a pending deep link in memory. Profile sharing first creates a link, then switches to
 * the main dispatcher to build an ACTION_SEND intent, and turns an unsuccessful launch into an
 * UnableToShareError. Both share paths end in tryShare, which wraps the intent in a chooser
 * started as a new task. saveDeepLinkData stores a deep link that fetchDeepLinkData later reads
 * and then clears.
 */
package com.prilebex.skylex_app.i_deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.database.deeplinks.DeepLinkMemoryStorage
import com.prilebex.domain.deeplinks.DeepLinkType
import com.prilebex.skylex_app.i_deeplinks.creator.DeepLinkCreator
import com.prilebex.skylex_app.i_deeplinks.parser.DeepLinkParser
import kotlinx.coroutines.withContext

private const val DEFAULT_SHARE_TEXT_TYPE = "text/plain"

class DeeplinkInteractor(
    private val context: Context,
    private val linkCreator: DeepLinkCreator,
    private val linkParser: DeepLinkParser,
    private val dispatchersProvider: DispatchersProvider,
    private val deepLinkStorage: DeepLinkMemoryStorage
) {
    suspend fun createShareLink(userId: String) = linkCreator.createProfileLink(userId)

    suspend fun parseDeepLink(uri: Uri) = linkParser.parseDeepLink(uri)

    /**
     * The subject is the text resource string. The body is that same string, a blank line, then
     * the linkToShare resource string. The header only titles the chooser.
     */
    fun shareAppLink(header: Int, text: Int, linkToShare: Int): Boolean {
        val headerText = context.getString(text)
        val textText = context.getString(linkToShare)

        val sharingIntent = Intent(Intent.ACTION_SEND).apply {
            type = DEFAULT_SHARE_TEXT_TYPE
            putExtra(Intent.EXTRA_SUBJECT, headerText)
            putExtra(
                Intent.EXTRA_TEXT,
                createShareText(text, textText)
            )
        }
        val title = context.getString(header)
        return tryShare(context, sharingIntent, title)
    }

    suspend fun shareUserProfile(@StringRes titleRes: Int, @StringRes shareMessageRes: Int, userId: String): RequestResult<Boolean> {
        // Sharing runs on the main dispatcher after the link is created. A false from the share
        // attempt becomes an Error carrying UnableToShareError.
        return createShareLink(userId)
            .mapResult { link -> withContext(dispatchersProvider.main()) { shareUserProfileLink(shareMessageRes, titleRes, link) }}
            .map {
                if (!it)
                    RequestResult.Error(UnableToShareError())
                else
                    RequestResult.Success(it)
            }
    }

    /**
     * The subject is the message text, not the header; the header only titles the chooser.
     */
    private fun shareUserProfileLink(text: Int, header: Int, linkToShare: String): Boolean {
        val headerText = context.getString(text)

        val sharingIntent = Intent(Intent.ACTION_SEND).apply {
            type = DEFAULT_SHARE_TEXT_TYPE
            putExtra(Intent.EXTRA_SUBJECT, headerText)
            putExtra(
                Intent.EXTRA_TEXT,
                createShareText(text, linkToShare)
            )
        }
        val title = context.getString(header)
        return tryShare(context, sharingIntent, title)
    }

    /**
     * For example, message "Join me" and link L produce "Join me", two newlines, then L.
     */
    private fun createShareText(text: Int, link: String): String =
        context.getString(text) + "\n\n" + link

    private fun tryShare(context: Context, sharingIntent: Intent, chooserHeader: String): Boolean =
        try {
        val intent = Intent.createChooser(
            sharingIntent,
            chooserHeader
        ).apply {
            // Starting an activity from a Context that is not an Activity requires a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        true
    } catch (ignored: Exception) {
        false
    }

    fun saveDeepLinkData(data: DeepLinkType) {
        deepLinkStorage.deepLinkType = data
    }

    fun fetchDeepLinkData(): DeepLinkType {
        val data = deepLinkStorage.deepLinkType
        // The value is read before clear() so this caller still receives what was saved.
        deepLinkStorage.clear()
        return data
    }

}
