/*
 * Builds the single module list for the app's Koin setup by joining a private list of per-screen
 * feature modules with a private list of shared infrastructure and interactor modules into the
 * public koinModules. The core entries are referenced without imports, so they are declared in
 * this same di package, while each feature module is imported from its own feature package. Only
 * koinModules is visible outside this file, so a module left out of both lists contributes no
 * definitions through it.
 */
package com.prilebex.skylex_app.di

import com.prilebex.skylex_app.features.about.aboutModule
import com.prilebex.skylex_app.features.attorney_search.attorneySearchModule
import com.prilebex.skylex_app.features.attorney_search.search_result.attorneySearchResultModule
import com.prilebex.skylex_app.features.auth.authFlowModule
import com.prilebex.skylex_app.features.auth.attorney.isAttorneyModule
import com.prilebex.skylex_app.features.auth.confirm_code.confirmCodeModule
import com.prilebex.skylex_app.features.auth.login.loginModule
import com.prilebex.skylex_app.features.auth.onboarding.onboardingModule
import com.prilebex.skylex_app.features.auth.user_name.userNameModule
import com.prilebex.skylex_app.features.auth.welcome.welcomeModule
import com.prilebex.skylex_app.features.call.callModule
import com.prilebex.skylex_app.features.channel_chat_room.channelChatRoomModule
import com.prilebex.skylex_app.features.chat_room.chatRoomModule
import com.prilebex.skylex_app.features.chat_rooms.chatRoomsModule
import com.prilebex.skylex_app.features.create_chat.createChatModule
import com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info.fillGroupChatInfoModule
import com.prilebex.skylex_app.features.create_group_chat.pick_members.pickChatMembersModule
import com.prilebex.skylex_app.features.group_chat_info.groupChatInfoModule
import com.prilebex.skylex_app.features.group_chat_room.groupChatRoomModule
import com.prilebex.skylex_app.features.image_viewer.imageViewerModule
import com.prilebex.skylex_app.features.lawyer_profile.lawyerProfileModule
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.lawyerPhotoViewerModule
import com.prilebex.skylex_app.features.lawyer_profile_editor.lawyerProfileEditorModule
import com.prilebex.skylex_app.features.main.mainModule
import com.prilebex.skylex_app.features.main_flow.mainFlowModule
import com.prilebex.skylex_app.features.mobile_calls.mobileCallsModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo.lawyerAddPhotoModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.lawyerCareerEditorModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.contacts.lawyerContactsFieldsEditorModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.lawyerAddCareerModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.education.lawyerEducationEditorModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.general.lawyerGeneralFieldsEditorModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.publications.lawyerPublicationsEditorModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.slogan.lawyerSloganEditorModule
import com.prilebex.skylex_app.features.profile_editor.lawyer.social.lawyerSocialEditorModule
import com.prilebex.skylex_app.features.profile_editor.user.userGeneralFieldsEditorModule
import com.prilebex.skylex_app.features.select_country.selectCountryModule
import com.prilebex.skylex_app.features.select_file.selectFileModule
import com.prilebex.skylex_app.features.sharing.sharingModule
import com.prilebex.skylex_app.features.splash.splashModule
import com.prilebex.skylex_app.features.support_chat.supportChatModule
import com.prilebex.skylex_app.features.tooltip.attorney_instruction.attorneyInstructionModule
import com.prilebex.skylex_app.features.tooltip.user_instruction.userInstructionModule
import com.prilebex.skylex_app.features.user_profile.userProfileModule
import com.prilebex.skylex_app.features.user_profile_editor.userProfileEditorModule
import com.prilebex.skylex_app.features.video_call.videoCallModule
import com.prilebex.skylex_app.features.video_viewer.videoViewerModule

import org.koin.core.module.Module

/**
 * Feature-level modules, one import per entry, 47 in all. The blank lines group related screens,
 * such as the auth steps, chats and lawyer profile editors, but they have no effect on the list. A
 * new screen's module must be imported above and also added here to be reachable through
 * koinModules. listOf keeps duplicates, so an entry added twice would appear twice in the result.
 */
private val featureModules: List<Module> = listOf(
    mainModule,

    splashModule,
    selectCountryModule,

    authFlowModule,
    loginModule,
    onboardingModule,
    confirmCodeModule,
    isAttorneyModule,
    userNameModule,
    welcomeModule,

    mainFlowModule,
    attorneySearchModule,
    attorneySearchResultModule,
    chatRoomsModule,
    chatRoomModule,
    callModule,

    selectFileModule,
    imageViewerModule,

    userProfileModule,
    userProfileEditorModule,

    lawyerProfileModule,
    lawyerProfileEditorModule,
    lawyerAddCareerModule,

    aboutModule,
    supportChatModule,

    pickChatMembersModule,
    fillGroupChatInfoModule,

    groupChatRoomModule,
    channelChatRoomModule,
    groupChatInfoModule,

    userInstructionModule,
    attorneyInstructionModule,

    userGeneralFieldsEditorModule,
    lawyerGeneralFieldsEditorModule,
    lawyerSloganEditorModule,
    lawyerCareerEditorModule,
    lawyerEducationEditorModule,
    lawyerContactsFieldsEditorModule,
    lawyerPublicationsEditorModule,
    lawyerSocialEditorModule,

    lawyerPhotoViewerModule,
    lawyerAddPhotoModule,

    mobileCallsModule,
    sharingModule,

    createChatModule,

    videoViewerModule,
    videoCallModule,
)

/**
 * Shared modules for the application, navigation, storage, Firebase, database, network, API and
 * interactor layers, 24 entries in all. uploadInteractor is listed under that name; like the other
 * entries, it is a Module declared in this package.
 */
private val coreModules: List<Module> = listOf(
    applicationModule,
    navigationModule,
    storageModule,
    firebaseModule,
    databaseModule,
    networkModule,

    apiModule,

    authInteractorModule,
    userInfoInteractorModule,
    chatRoomsInteractorModule,
    messagesInteractorModule,
    notificationsModule,
    callsInteractorModule,
    videoCallsInteractorModule,
    uploadInteractor,
    placesInteractorModule,
    deeplinkInteractorModule,
    analyticsModule,
    audioManagerModule,
    tooltipsInteractorModule,
    supportModule,
    avatarsInteractorModule,
    contactsInteractorModule,
    calendarInteractorModule,
)

/**
 * List concatenation keeps the order of both operands, so core comes first and features follow: 24
 * + 47 = 71 modules, with core at indices 0 to 23 and features at 24 to 70. Moving a module
 * between the two lists changes only its position in this combined list.
 */
val koinModules: List<Module> = coreModules + featureModules
