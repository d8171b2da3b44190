/*
 * Binds a lawyer profile model onto an already inflated profile layout, holding that layout only
 * through a weak reference so every drawing step silently does nothing once the view is cleared or
 * collected. initBinder must come first: it stores the root and attaches four binder-owned
 * adapters to their recyclers. render then fills texts and adapters through the mappers and
 * controllers, and only afterwards works out which panels and groups to show from what was filled.
 * Click callbacks set by the host are forwarded to controllers or read at click time, and clear
 * detaches the adapters and drops the root.
 */
package com.prilebex.skylex_app.features.lawyer_profile

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.prilebex.domain.user.Publication
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserCareer
import com.prilebex.domain.user.UserEducation
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.createRecyclerTouchListener
import com.prilebex.skylex_app.base.utils.ext.createSnapScrollListener
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.base.utils.ext.setTextWithClickablePart
import com.prilebex.skylex_app.base.utils.ext.valueOrDefault
import com.prilebex.skylex_app.features.lawyer_profile.controller.PhotosController
import com.prilebex.skylex_app.features.lawyer_profile.controller.UserCareerController
import com.prilebex.skylex_app.features.lawyer_profile.controller.UserEducationController
import com.prilebex.skylex_app.features.lawyer_profile.controller.UserPublicationsController
import com.prilebex.skylex_app.features.lawyer_profile.data.RenderUserData
import com.prilebex.skylex_app.features.lawyer_profile.mapper.AchievementInfoMapper
import com.prilebex.skylex_app.features.lawyer_profile_editor.ProfilePhotoState
import com.prilebex.skylex_app.utils.SpacesItemDecoration
import com.prilebex.skylex_app.view.AboutView
import com.prilebex.skylex_app.view.EditFieldsGroupView
import com.prilebex.skylex_app.view.ProfileHeaderView
import com.prilebex.skylex_app.view.SimpleInfoPanelView
import com.prilebex.skylex_app.view.SloganView

import java.lang.ref.WeakReference

import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

class LawyerProfileBinder {

    /**
     * Assigning a new action also pushes it into userPhotoController. The empty lambda here is a
     * field initializer, so the setter does not run for it, and the controller keeps its own
     * default until the first assignment.
     */
    var photoClickAction: (UserAvatar) -> Unit = {}
        set(value) {
            field = value
            userPhotoController.onPhotoClick = value
        }

    /**
     * Top padding, in pixels as setPadding takes it, for the preview close panel. It is read only
     * inside the layout callback of showPreviewPanel, so it must be set before that layout pass
     * runs.
     */
    var systemViewHeight = 0
    var publicationClickAction: (Int) -> Unit = {}
    var previewClickAction: () -> Unit = {}

    /**
     * Reads publicationClickAction on every call, so the host can replace that action after the
     * publications controller was built with this wrapper and the new action is still used.
     */
    private val publicationClickInternal: (Int) -> Unit = { publicationClickAction.invoke(it) }

    /**
     * Held weakly so the binder, which owns long-lived adapters and controllers, does not keep the
     * inflated layout alive. It starts empty, so nothing draws before initBinder.
     */
    private var rootView = WeakReference<View>(null)

    /**
     * Ul элементов. Создаем его один раз для каждого контроллера.
     */
    internal val photosAdapter = EasyAdapter()
    internal val careerAdapter = EasyAdapter()
    internal val publicationsAdapter = EasyAdapter()
    internal val userEducationAdapter = EasyAdapter()

    private val userPhotoController = PhotosController()
    private val userCareerController = UserCareerController()
    private val userEducationController = UserEducationController()
    /**
     * Gets the wrapper rather than publicationClickAction itself, because a constructor argument
     * is captured only once.
     */
    private val userPublicationsController = UserPublicationsController(onItemClick = publicationClickInternal)

    fun initBinder(view: View) {
        // Drops the previous root before rebinding. The adapters are not reset, so items from an
        // earlier render stay in them until the next render.
        rootView.clear()
        rootView = WeakReference(view)
        initRecyclers()
    }

    fun clear() {
        actionWithView {
            // Setting a null adapter makes RecyclerView unregister from the old adapter, so the
            // binder-owned adapters no longer point back at these recyclers.
            findViewById<RecyclerView>(R.id.rv_photos).adapter = null
            findViewById<RecyclerView>(R.id.rv_career).adapter = null
            findViewById<RecyclerView>(R.id.rv_education).adapter = null
            findViewById<RecyclerView>(R.id.rv_publications).adapter = null
        }
        // After this, every actionWithView call returns at once until initBinder binds a new root.
        rootView.clear()
    }

    fun render(info: RenderUserData) {
        // Order matters: renderHiddenFields decides visibility from adapter item counts and panel
        // visibility. Those are only correct after renderUserInfo has filled them with the same
        // hiddenFieldsMod flag.
        renderUserInfo(info)
        renderHiddenFields(info.hiddenFieldsMod)
        // The preview panel is only ever shown here; a later render with isPreview false leaves it
        // as it was.
        if (info.isPreview) {
            showPreviewPanel(info)
        }
    }

    /**
     * Fills every section from info.info.fullUserInfo, passing hiddenFieldsMod to the list
     * builders as their profile flag; the about text goes through renderAbout, which also sets its
     * visibility.
     */
    private fun renderUserInfo(info: RenderUserData) = actionWithView {

        findViewById<ProfileHeaderView>(R.id.app_bar).populate(
            userName = info.info.userInfo.fullName,
            userRole = info.info.fullUserInfo.position,
            avatar = info.info.fullUserInfo.avatar.path,
            isSelfProfile = info.isMyProfile,
            includeToolbarBackMargin = !info.isMyProfile,
            isPreview = info.isPreview
        )

        findViewById<SloganView>(R.id.efg_slogan).setTitle(info.info.fullUserInfo.slogan)
        renderAbout(info.info.fullUserInfo.about)

        findViewById<SimpleInfoPanelView>(R.id.sim_practice_area)
            .setDescription(info.info.fullUserInfo.practiceArea.valueOrDefault())
        findViewById<SimpleInfoPanelView>(R.id.sim_location)
            .setDescription(info.info.fullUserInfo.userLocation.valueOrDefault())

        // Free consultation is a Boolean, so the panel always gets either the yes string or the no
        // string.
        val freeConsultationText =
            context.getString(
                if (info.info.fullUserInfo.freeConsultation) R.string.lawyer_profile_free_consultation_yes
                else R.string.lawyer_profile_free_consultation_no
            )
        findViewById<SimpleInfoPanelView>(R.id.sim_free_consultations)
            .setDescription(freeConsultationText)

        findViewById<SimpleInfoPanelView>(R.id.sim_hourly_rate)
            .setDescription(info.info.fullUserInfo.hourlyRate.valueOrDefault())

        showPhotos(info.info.fullUserInfo.photos, info.hiddenFieldsMod)

        showUserCareer(info.info.fullUserInfo.career, info.hiddenFieldsMod)

        showUserEducation(info.info.fullUserInfo.education, info.hiddenFieldsMod)

        findViewById<SimpleInfoPanelView>(R.id.sim_address)
            .setDescription(info.info.fullUserInfo.officeAddress.valueOrDefault())
        findViewById<SimpleInfoPanelView>(R.id.sim_office_phone)
            .setDescription(info.info.fullUserInfo.officePhone.valueOrDefault())
        findViewById<SimpleInfoPanelView>(R.id.sim_email)
            .setDescription(info.info.fullUserInfo.email.valueOrDefault())
        findViewById<SimpleInfoPanelView>(R.id.sim_website)
            .setDescription(info.info.fullUserInfo.officeSite.valueOrDefault())

        showUserPublications(info.info.fullUserInfo.publications, info.hiddenFieldsMod)

        // Social panels show only a fixed label in dodger_blue, not the link value itself.
        findViewById<SimpleInfoPanelView>(R.id.sim_facebook).setDescriptionColorInt(
            color(
                context,
                R.color.dodger_blue
            )
        )
        // Example: facebook = "  " is blank, so the description becomes the dash. Any non-blank
        // value, whatever it holds, shows the same lawyer_profile_facebook string.
        findViewById<SimpleInfoPanelView>(R.id.sim_facebook).setDescription(
            if (info.info.fullUserInfo.facebook.isNotBlank())
                context.getString(
                    R.string.lawyer_profile_facebook
                )
            else "—"
        )
        findViewById<SimpleInfoPanelView>(R.id.sim_linked_in).setDescriptionColorInt(
            color(
                context,
                R.color.dodger_blue
            )
        )
        findViewById<SimpleInfoPanelView>(R.id.sim_linked_in).setDescription(
            if (info.info.fullUserInfo.linkedin.isNotBlank())
                context.getString(
                    R.string.lawyer_profile_linked_in
                )
            else "—"
        )
        // The hot text part is clickable and calls previewClickAction as it is at click time, so
        // the host may set that action after render.
        findViewById<TextView>(R.id.tv_other_view).setTextWithClickablePart(
            context.getString(R.string.lawyer_profile_other_view),
            context.getString(R.string.lawyer_profile_other_view_hot_text),
            R.color.dodger_blue
        ) { previewClickAction.invoke() }
    }

    /**
     * The parameter receives hiddenFieldsMod from render. When true, the groups become editable
     * and only the slogan is forced visible. When false, empty panels are hidden, and each group
     * shows only if at least one child under it stayed visible.
     */
    private fun renderHiddenFields(isMyProfile: Boolean) {
        actionWithView {
            findViewById<EditFieldsGroupView>(R.id.efg_about).setEditable(isMyProfile)
            findViewById<EditFieldsGroupView>(R.id.efg_career).setEditable(isMyProfile)
            findViewById<EditFieldsGroupView>(R.id.efg_education).setEditable(isMyProfile)
            findViewById<EditFieldsGroupView>(R.id.efg_contacts).setEditable(isMyProfile)
            findViewById<EditFieldsGroupView>(R.id.efg_publications).setEditable(isMyProfile)
            findViewById<EditFieldsGroupView>(R.id.efg_social).setEditable(isMyProfile)
            findViewById<SloganView>(R.id.efg_slogan).setEditable(isMyProfile)
            // Stays hidden if renderAbout hid it; otherwise blank text hides the view.
            findViewById<AboutView>(R.id.tv_about).visibility =
                if (findViewById<AboutView>(R.id.tv_about).visibility != View.VISIBLE ||
                    findViewById<AboutView>(R.id.tv_about).text.isBlank()
                ) View.GONE else View.VISIBLE

            if (!isMyProfile) {
                // In this branch the slogan shows only with a non-empty title, and it gets the
                // zircon background.
                findViewById<SloganView>(R.id.efg_slogan).visibility =
                    if (findViewById<SloganView>(R.id.efg_slogan).title.isNotEmpty()) View.VISIBLE else View.GONE
                findViewById<SloganView>(R.id.efg_slogan).setBackgroundColor(color(context, R.color.zircon))
                findViewById<SimpleInfoPanelView>(R.id.sim_practice_area).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_location).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_free_consultations).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_hourly_rate).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_address).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_office_phone).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_email).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_website).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_facebook).hideIfEmpty()
                findViewById<SimpleInfoPanelView>(R.id.sim_linked_in).hideIfEmpty()
                findViewById<TextView>(R.id.tv_other_view).makeGone()

                // Example: if sim_hourly_rate is the only one of these still visible and tv_about
                // is gone, efg_about stays visible. If all five are gone, the group is hidden.
                findViewById<EditFieldsGroupView>(R.id.efg_about).visibility =
                    if (findViewById<SimpleInfoPanelView>(R.id.sim_practice_area).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_location).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_free_consultations).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_hourly_rate).visibility == View.VISIBLE ||
                        (findViewById<AboutView>(R.id.tv_about).visibility == View.VISIBLE)
                    ) View.VISIBLE else View.GONE

                // In this branch showPhotos was called with false, so no leading empty-avatar item
                // was added and itemCount equals the real photo count. With no photos, the title,
                // description and list all become gone.
                findViewById<TextView>(R.id.tv_photos_title).visibility =
                    if (photosAdapter.itemCount > 0) View.VISIBLE else View.GONE
                // Description and list follow the title rather than the count, so these three
                // always switch together.
                findViewById<TextView>(R.id.tv_photos_description).visibility =
                    if (findViewById<TextView>(R.id.tv_photos_title).visibility == View.VISIBLE) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.rv_photos).visibility =
                    if (findViewById<TextView>(R.id.tv_photos_title).visibility == View.VISIBLE) View.VISIBLE else View.GONE

                // Career, education and publications groups follow the same rule: each is shown
                // only when its adapter holds at least one item from the mapper.
                findViewById<EditFieldsGroupView>(R.id.efg_career).visibility =
                    if (careerAdapter.itemCount > 0) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.rv_career).visibility =
                    if (findViewById<EditFieldsGroupView>(R.id.efg_career).visibility == View.VISIBLE) View.VISIBLE else View.GONE

                findViewById<EditFieldsGroupView>(R.id.efg_education).visibility =
                    if (userEducationAdapter.itemCount > 0) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.rv_education).visibility =
                    if (findViewById<EditFieldsGroupView>(R.id.efg_education).visibility == View.VISIBLE) View.VISIBLE else View.GONE

                // Contacts and, below, social groups are derived from panel visibility set by the
                // hideIfEmpty calls above, so those calls must stay before these checks.
                findViewById<EditFieldsGroupView>(R.id.efg_contacts).visibility =
                    if (findViewById<SimpleInfoPanelView>(R.id.sim_address).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_office_phone).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_email).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_website).visibility == View.VISIBLE
                    ) View.VISIBLE else View.GONE

                findViewById<EditFieldsGroupView>(R.id.efg_publications).visibility =
                    if (publicationsAdapter.itemCount > 0) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.rv_publications).visibility =
                    if (findViewById<EditFieldsGroupView>(R.id.efg_publications).visibility == View.VISIBLE) View.VISIBLE else View.GONE

                findViewById<EditFieldsGroupView>(R.id.efg_social).visibility =
                    if (findViewById<SimpleInfoPanelView>(R.id.sim_facebook).visibility == View.VISIBLE ||
                        findViewById<SimpleInfoPanelView>(R.id.sim_linked_in).visibility == View.VISIBLE
                    ) View.VISIBLE else View.GONE
            } else {
                // This branch sets no other visibility.
                findViewById<SloganView>(R.id.efg_slogan).makeVisible()
            }

        }
    }

    /**
     * Called from initBinder to attach each binder-owned adapter. Item animators are removed so
     * setItems updates appear without change animations.
     */
    private fun initRecyclers() = actionWithView {
        findViewById<RecyclerView>(R.id.rv_photos).run {
            // Photos scroll horizontally and snap to an item. The snap scroll listener gets the
            // same helper instance that is attached just below.
            val snapHelper = LinearSnapHelper()
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            adapter = photosAdapter
            itemAnimator = null
            addItemDecoration(SpacesItemDecoration())
            addOnItemTouchListener(createRecyclerTouchListener())
            snapHelper.attachToRecyclerView(this)
            addOnScrollListener(createSnapScrollListener(snapHelper))
        }

        findViewById<RecyclerView>(R.id.rv_career).run {
            layoutManager = LinearLayoutManager(context)
            adapter = careerAdapter
            itemAnimator = null
        }

        findViewById<RecyclerView>(R.id.rv_education).run {
            layoutManager = LinearLayoutManager(context)
            adapter = userEducationAdapter
            itemAnimator = null
        }
        findViewById<RecyclerView>(R.id.rv_publications).run {
            layoutManager = LinearLayoutManager(context)
            adapter = publicationsAdapter
            itemAnimator = null
        }
    }

    /**
     * Example: own profile with three photos gives four items, the first wrapping an empty
     * UserAvatar; someone else's profile with three photos gives three. Unlike career and
     * education, this needs no context, so it updates the adapter even when no root is bound.
     */
    internal fun showPhotos(photos: List<UserAvatar>, isProfileMy: Boolean) {
        photosAdapter.setItems(ItemList.create()
            .addIf(
                addCondition = isProfileMy,
                element = ProfilePhotoState.NotChanged(UserAvatar()),
                presenter = userPhotoController
            )
            .addAll(
                data = photos.map { ProfilePhotoState.NotChanged(it) },
                presenter = userPhotoController
            )
        )
    }

    /**
     * Runs inside actionWithView because the mapper needs the view's context. With no bound root,
     * the career adapter keeps its old items.
     */
    internal fun showUserCareer(career: List<UserCareer>, isMyProfile: Boolean) = actionWithView {
        careerAdapter.setItems(ItemList.create()
            .addAll(
                data = AchievementInfoMapper.careerToAchievementInfo(
                    context = context,
                    career = career,
                    isMyProfile = isMyProfile
                ),
                presenter = userCareerController
            )
        )
    }

    /**
     * Needs no context, so it updates the adapter even without a bound root. Its controller was
     * built with publicationClickInternal.
     */
    internal fun showUserPublications(publications: List<Publication>, isMyProfile: Boolean) {
        publicationsAdapter.setItems(ItemList.create()
            .addAll(
                data = AchievementInfoMapper.publicationToAchievementInfo(publications, isMyProfile),
                presenter = userPublicationsController
            ))
    }

    /**
     * Same pattern as showUserCareer, using the education mapper and controller; it is skipped
     * when no root is bound.
     */
    internal fun showUserEducation(education: List<UserEducation>, isMyProfile: Boolean) = actionWithView {
        userEducationAdapter.setItems(ItemList.create().addAll(
            data = AchievementInfoMapper.educationToAchievementInfo(
                context = context,
                education = education,
                isMyProfile = isMyProfile
            ),
            presenter = userEducationController
        ))
    }

    // Runs the action only while the bound root view is still alive.
    private fun actionWithView(action: View.() -> Unit) {
        // The action runs with the root as receiver, so every findViewById inside it searches that
        // root's subtree.
        val view = rootView.get() ?: return
        action(view)
    }

    internal fun renderAbout(about: String) = actionWithView {
        // Trimming makes whitespace-only text count as missing: "  " gives hasAbout false, so the
        // view goes gone and populate is skipped, leaving any earlier text in place.
        val hasAbout = about.trim().isNotEmpty()
        findViewById<AboutView>(R.id.tv_about).visibility =
            if (hasAbout) View.VISIBLE else View.GONE

        if (hasAbout) {
            findViewById<AboutView>(R.id.tv_about).populate(about)
        }
    }

    private fun showPreviewPanel(data: RenderUserData) = actionWithView {
        // The panel is made visible before the listener is added, so it takes part in the layout
        // pass the listener waits for.
        findViewById<ConstraintLayout>(R.id.cl_preview_close).makeVisible()
        with(findViewById<ConstraintLayout>(R.id.cl_preview_close)) {
            // Margins depend on the preview panel height, so wait for the layout pass.
            this.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so the margins are applied once, not on every later layout
                    // pass.
                    this@with.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Example: if tv_preview measures 120 px high, app_bar gets a 120 px top
                    // margin and nsv_content a 120 px bottom margin, leaving that height free at
                    // both ends.
                    val root = this@actionWithView
                    (root.findViewById<ProfileHeaderView>(R.id.app_bar).layoutParams as CoordinatorLayout.LayoutParams).apply {
                        setMargins(0, root.findViewById<TextView>(R.id.tv_preview).height, 0, 0)
                        // Assigning the params back makes the view request a new layout, so the
                        // changed margin takes effect.
                        root.findViewById<ProfileHeaderView>(R.id.app_bar).layoutParams = this
                    }
                    (root.findViewById<NestedScrollView>(R.id.nsv_content).layoutParams as CoordinatorLayout.LayoutParams).apply {
                        setMargins(0, 0, 0, root.findViewById<TextView>(R.id.tv_preview).height)
                        root.findViewById<NestedScrollView>(R.id.nsv_content).layoutParams = this
                    }
                    root.findViewById<ConstraintLayout>(R.id.cl_preview_close).run {
                        // systemViewHeight is read here, at callback time, not when
                        // showPreviewPanel was called.
                        setPadding(0, systemViewHeight, 0, 0)
                    }
                }
            })
        }
        // Set right after the listener is registered but before the layout pass runs, so the
        // measured tv_preview height already includes this title.
        findViewById<TextView>(R.id.tv_preview).text = data.getPreviewTitleText(context)
    }
}
