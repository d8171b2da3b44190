package com.prilebex.i_contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import androidx.room.Room
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.database.SkylexDatabase
import com.prilebex.database.messages.MessageAttachmentTypeConverter
import com.prilebex.database.messages.MessageSenderTypeConverter
import com.prilebex.database.messages.MessageTimeTypeConverter
import com.prilebex.database.messages.ReplyMessageTypeConverter
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_avatars.mapper.AvatarsMapper
import com.prilebex.i_avatars.repository.AvatarsRepositoryImpl
import com.prilebex.i_avatars.repository.local.LocalAvatarsSourceImpl
import com.prilebex.i_avatars.repository.remote.RemoteAvatarsSourceImpl
import com.prilebex.i_contacts.repository.ContactsRepositoryImpl
import com.prilebex.i_contacts.repository.data_source.db.DbContactsSourceImpl
import com.prilebex.i_contacts.repository.data_source.local.LocalContactsSourceImpl
import com.prilebex.i_contacts.repository.data_source.memory.MemorySourceImpl
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactsInteractorTest {

    /** The device phone book: display name and number. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                listOf("Ann" to "+1 (555) 010-2000", "Ann again" to "1 555 010 2000", "Bob" to "555-0300",
                    "Me" to "555 0999", "Nobody" to "", "Zed" to "444").forEach { addRow(arrayOf(it.first, it.second)) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** Firebase calls its listeners on the main thread, Room's suspend calls resume on its own: run there and let the main looper work. */
    private fun <T> onMain(block: suspend () -> T): T {
        val result = CompletableFuture<T>()
        CoroutineScope(Dispatchers.Unconfined).launch { runCatching { block() }.fold(result::complete, result::completeExceptionally) }
        val end = System.currentTimeMillis() + 10_000
        while (!result.isDone && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(2) }
        return result.get()
    }

    @Test
    fun phoneBookContactsMatchedWithUsersByNumberWithTheirAvatars() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val db = Room.inMemoryDatabaseBuilder(context, SkylexDatabase::class.java)
            .addTypeConverter(MessageSenderTypeConverter()).addTypeConverter(MessageTimeTypeConverter())
            .addTypeConverter(MessageAttachmentTypeConverter()).addTypeConverter(ReplyMessageTypeConverter())
            .allowMainThreadQueries().build()
        val firestore = FirebaseFirestore.getInstance()
        firestore.collection("lawyer_full_profile").document("ann")
            .set(mapOf("avatar" to mapOf("avatar_name" to "a.png", "avatar_path" to "avatars/a.png", "avatar_description" to "")))
        val avatars = AvatarsInteractor(
            AvatarsRepositoryImpl(LocalAvatarsSourceImpl(db.avatarsDao()), RemoteAvatarsSourceImpl(firestore, AvatarsMapper()))
        )
        val users = listOf(
            UserInfo("ann", "Ann", "", "Lee", "+1 555 010 2000", true, ""),
            UserInfo("bob", "5550300"), UserInfo("me", "5550999"), UserInfo("kim", "777"),
        )
        val contacts = ContactsInteractor(
            ContactsRepositoryImpl(LocalContactsSourceImpl(context), DbContactsSourceImpl(db.contactDao()), MemorySourceImpl()),
            object : ContactsFeatureRequest {
                override fun getCurrentUserId() = "me"
                override val hasContactsPermissions = true
                override suspend fun getAllRemoteUsers(filter: (UserInfo) -> Boolean) = RequestResult.Success(users.filter(filter))
                override suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>) = avatars.getRemoteLawyersAvatarsInfo(ids)
                override suspend fun getRemoteUsersAvatarsInfo(ids: List<String>) = avatars.getRemoteUsersAvatarsInfo(ids)
                override fun isAuthorized() = true
            },
        )

        val emitted = onMain { contacts.fetchContactsFromPhoneBook().toList() }
        // the cached list first (empty), then the synced one: only numbers of other users, once each
        val matched = listOf(ContactInfo("ann", "Ann", "15550102000", "avatars/a.png"), ContactInfo("bob", "Bob", "5550300", ""))
        assertEquals(listOf(emptyList(), matched), emitted.map { (it as RequestResult.Success).data })
        assertEquals(matched, db.contactDao().getAllContacts().map { it.toContactInfo() })
        assertEquals(
            listOf(UserAvatarInfo("ann", UserAvatar("a.png", "avatars/a.png", ""))),
            (onMain { avatars.getLocalAllAvatarsInfo() } as RequestResult.Success).data,
        )
        db.close()
    }
}
