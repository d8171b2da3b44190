/*
 * Wires UserInteractor by hand over SharedPreferences storages and Firestore. Before each test, a
 * user with a random phone number is signed in and has their user record created. The test turns
 * that profile into a lawyer and adds two other users named Zed, one of them a lawyer. A search by
 * name is then expected to return the two lawyers, with the own profile marked.
 */
package com.prilebex.i_user

import android.app.Activity
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.base.utils.RequestResult
import com.prilebex.database.user.ExtendedLawyerInfoStorage
import com.prilebex.database.user.ExtendedUserInfoStorage
import com.prilebex.database.user.UserInfoStorage
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_auth.SendCodeResult
import com.prilebex.i_user.repository.UserInfoRepositoryImpl
import com.prilebex.i_user.repository.data_source.local.LocalUserInfoSourceImpl
import com.prilebex.i_user.repository.data_source.remote.RemoteUserInfoSourceImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // Firebase callbacks run on the main looper
class UserInteractorTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Four random digits, for example 4321 giving +16505554321, so each test instance most likely
     * signs in as a different user.
     */
    private val phone = "+1650555${(1000..9999).random()}"
    private val auth = AuthInteractor(FirebaseAuth.getInstance(), CurrentActivityHolder().apply {
        InstrumentationRegistry.getInstrumentation().runOnMainSync { currentActivity = Activity() }
    }, emptyList())
    /**
     * Uploads echo back the given path. Avatar info is derived from the id, so "x" gets the name
     * "x.png" and the path "avatars/x.png".
     */
    private val featureRequest = object : UserInteractorFeatureRequest {
        override suspend fun uploadUserFile(userId: String, filePath: String) = RequestResult.Success("a.png" to filePath)
        override suspend fun deleteUserFile(userId: String, fileName: String) = RequestResult.Success(Unit)
        override suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>) =
            RequestResult.Success(ids.map { UserAvatarInfo(it, UserAvatar("$it.png", "avatars/$it.png", "")) })
    }
    private val interactor = UserInfoMapper().let { mapper ->
        val prefs = context.getSharedPreferences("user", 0)
        val storage = UserInfoStorage(Gson(), prefs)
        val extended = ExtendedUserInfoStorage(Gson(), prefs)
        val lawyer = ExtendedLawyerInfoStorage(Gson(), context.getSharedPreferences("lawyer", 0))
        val repository = UserInfoRepositoryImpl(
            LocalUserInfoSourceImpl(storage, extended, lawyer, mapper),
            RemoteUserInfoSourceImpl(FirebaseFirestore.getInstance(), mapper),
        )
        UserInteractor(repository, auth, storage, extended, lawyer, mapper, featureRequest)
    }

    private fun <T> success(result: RequestResult<T>) = (result as RequestResult.Success<T>).data

    @Before
    fun signIn() = runBlocking {
        val sent = success(auth.requestSmsCode(phone).first()) as SendCodeResult.CodeSent
        auth.signInWith(PhoneAuthProvider.getCredential(sent.verificationId, PhoneAuthProvider.sentCode(phone)!!))
        // Creates the signed-in user's record if it is missing, and fails the setup on any
        // non-Success result.
        success(interactor.createUserIfNeeded(auth.userId, phone))
        Unit
    }

    @Test
    fun lawyerSearchFindsLawyersByNameAndMarksTheOwnProfile() = runBlocking {
        // Makes the own profile a lawyer named Zed Quill, so it matches the search below.
        success(interactor.updateSelfUserInfo(isLawyer = true, name = "Zed", secondName = "Quill"))
        val users = FirebaseFirestore.getInstance().collection("users")
        users.document("other_lawyer").set(mapOf("first_name" to "Zed", "last_name" to "Marsh", "is_lawyer" to true))
        // Shares the first name Zed but is not a lawyer, so the search must leave this user out.
        users.document("other_client").set(mapOf("first_name" to "Zed", "last_name" to "Rook", "is_lawyer" to false))

        // The query is lower case and has a double space. Both lawyers named Zed are found.
        val found = success(interactor.searchLawyersAndTheirAvatarByQuery("zed  quill"))
            .map { Triple(it.userInfo.id, it.avatar.path, it.isSelfProfile) }
        // Sorting by id keeps the check independent of the order the search returns results in.
        // Avatar paths come from the feature request's id-based rule.
        assertEquals(listOf(Triple(auth.userId, "avatars/${auth.userId}.png", true),
            Triple("other_lawyer", "avatars/other_lawyer.png", false)), found.sortedBy { it.first })
    }
}
