/*
 * A profile header that extends AppBarLayout, inflates its own layout and animates between an
 * expanded and a collapsed look as the bar scrolls. populate fills in the name, role and avatar
 * and decides which action buttons show. It also stores the edit and toolbar-margin flags that
 * later animations read, so it should run before the bar first collapses. An offset listener turns
 * the scroll position into a fraction; each time that fraction crosses a threshold,
 * playAppBarAnimation runs one ValueAnimator. That animator tweens the avatar, title, colours,
 * icon tint and FAB scale from their current values toward the target state. Click handlers are
 * public lambda properties, and the overflow menu is a popup built on demand.
 */
package com.prilebex.skylex_app.view

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import com.google.android.material.appbar.AppBarLayout
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.lazyVar
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.setTextOrDefault
import com.prilebex.skylex_app.base.utils.ext.updateMargins
import com.prilebex.skylex_app.base.utils.glide.loadFile
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import kotlinx.android.synthetic.main.view_appbar_profile_header.view.*
import kotlin.math.abs

class ProfileHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppBarLayout(context, attrs, defStyle) {

    /**
     * This is the pivot, in pixels, that the visible edit FAB scales around during the animation.
     */
    private val defaultEditAvatarCenter =
        FAB_EDIT_AVATAR_CENTER_DP.dpToPx.toFloat()
    private val colorEvaluator = ArgbEvaluator()
    /**
     * The animator currently running, if any; it is cancelled before a new one starts and when the
     * view is detached.
     */
    private var transformationAnimation: Animator? = null

    /**
     * The popup is built through createPopupMenu by lazyVar; onDetachedFromWindow dismisses it and
     * assigns null.
     */
    private var menuPopup: MenuPopupHelper? by lazyVar {
        createPopupMenu()
    }

    /**
     * This holds half of the value given to updateAvatarTopMargin and is used only as the avatar's
     * top margin in the collapsed state.
     */
    private var avatarTopMargin = 0
    /**
     * Set by populate; read by the avatar click handler and by every playAppBarAnimation run.
     */
    private var isEditEnabled: Boolean = false
    private var includeToolbarBackMargin: Boolean = false

    /**
     * Each callback defaults to a no-op, so a button whose handler was never assigned does nothing
     * when tapped.
     */
    var onEditClick: () -> Unit = {}
    var onCallClick: () -> Unit = {}
    var onChatClick: () -> Unit = {}
    var onLogoutClick: () -> Unit = {}
    var onSaveClick: () -> Unit = {}
    var onEditAvatarClick: () -> Unit = {}
    var onPhotoClick: () -> Unit = {}
    var onAboutClick: () -> Unit = {}
    var onShareAppClick: () -> Unit = {}
    var onVideoCallClick: () -> Unit = {}

    /**
     * The layout must be inflated before the listeners are wired, because the synthetic view
     * references resolve against the inflated children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_appbar_profile_header, this)
        initOffsetListener()
        initListeners()
        
        // Round all corners to 0
        iv_avatar.shapeAppearanceModel = iv_avatar.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(0f).build()
        // Both avatar views start with square corners, and playAppBarAnimation reads the avatar's
        // current corner size as the starting radius.
        iv_avatar_foreground.shapeAppearanceModel =
            iv_avatar_foreground.shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(0f).build()
    }

    /**
     * Cancelling first stops the update listener from resizing child views after detach; the popup
     * is dismissed so it does not outlive the view.
     */
    override fun onDetachedFromWindow() {
        transformationAnimation?.cancel()
        menuPopup?.dismiss()
        menuPopup = null
        super.onDetachedFromWindow()
    }

    /**
     * For example, passing 48 gives the toolbar a 48px top margin, and the collapsed avatar gets a
     * 24px top margin.
     */
    fun updateAvatarTopMargin(margin: Int) {
        avatarTopMargin = margin / 2
        toolbar.updateMargins(top = margin)
    }

    /**
     * Example: with isSelfProfile true and both isEditEnabled and isPreview false, the edit FAB
     * and more button show, while call, video, chat, save and edit-avatar stay hidden. With
     * isEditEnabled true, only save and edit-avatar show.
     */
    fun populate(
        userName: String,
        userRole: String,
        avatar: String,
        isSelfProfile: Boolean,
        includeToolbarBackMargin: Boolean,
        isEditEnabled: Boolean = false,
        avatarPlaceholder: Int = R.drawable.ic_new_avatar_placeholder,
        isPreview: Boolean = false,
        isLawyer: Boolean = true,
    ) {
        tv_title.text = userName
        // The fallback passed here is the lawyer position string when isLawyer is true, and an
        // empty string otherwise.
        tv_subtitle.setTextOrDefault(
            input = userRole,
            default = if (isLawyer) context.getString(R.string.lawyer_profile_position) else ""
        )
        // The same drawable serves as both placeholder and error image, so a failed load looks the
        // same as a load in progress.
        iv_avatar.loadRemote(avatar) {
            placeholder = avatarPlaceholder
            errorImage = avatarPlaceholder
        }
        btn_call.isVisible =
            !isSelfProfile
        btn_video_call.isVisible =
            !isSelfProfile
        btn_chat.isVisible =
            !isSelfProfile
        fab_edit_profile.isVisible =
            isSelfProfile && !isEditEnabled && !isPreview
        btn_more.isVisible = isSelfProfile && !isEditEnabled && !isPreview
        btn_save.isVisible = isEditEnabled
        fab_edit_avatar.isVisible = isEditEnabled

        // These flags are stored last and take effect on the next collapse or expand; changing
        // them does not restart a running animation.
        this.isEditEnabled = isEditEnabled
        this.includeToolbarBackMargin = includeToolbarBackMargin
    }

    /**
     * This hides all seven action views; a later populate call sets their visibility again.
     */
    fun hideActionButtons() {
        btn_call.makeGone()
        btn_chat.makeGone()
        fab_edit_profile.makeGone()
        btn_more.makeGone()
        btn_save.makeGone()
        btn_video_call.makeGone()
        fab_edit_avatar.makeGone()
    }

    /**
     * Unlike populate, this sets no placeholder, only the default error image.
     */
    fun updateAvatar(avatar: String) {
        iv_avatar.loadFile(avatar) {
            errorImage = R.drawable.ic_new_avatar_placeholder
        }
    }

    private fun initListeners() {
        fab_edit_profile.setOnClickListener { onEditClick.invoke() }
        btn_call.setOnClickListener { onCallClick.invoke() }
        btn_video_call.setOnClickListener { onVideoCallClick.invoke() }
        btn_chat.setOnClickListener { onChatClick.invoke() }
        // The menu popup opens from btn_more; if menuPopup is null, the tap does nothing.
        btn_more.setOnClickListener { menuPopup?.show() }
        btn_save.setOnClickListener { onSaveClick.invoke() }
        fab_edit_avatar.setOnClickListener { onEditAvatarClick.invoke() }
        // Avatar taps are ignored in edit mode, where fab_edit_avatar handles avatar changes
        // instead.
        iv_avatar.setOnClickListener { if (!isEditEnabled) onPhotoClick.invoke() }
    }

    /**
     * isAppBarCollapsed is captured by the listener, so an animation starts only when the fraction
     * crosses the threshold, not on every offset change. For example, with totalScrollRange 500,
     * an offset of -420 gives 0.84 and collapses, and -419 gives 0.838 and expands. When the range
     * and offset are both 0, the ratio is NaN, both checks fail, and nothing plays.
     */
    private fun initOffsetListener() {
        var isAppBarCollapsed = false
        addOnOffsetChangedListener { _, verticalOffset ->
            val safeOffset = abs(verticalOffset).toFloat() / totalScrollRange.toFloat()
            if (safeOffset >= APP_BAR_COLLAPSE_OFFSET && !isAppBarCollapsed) {
                isAppBarCollapsed = true
                playAppBarAnimation(true)
            }
            if (safeOffset < APP_BAR_COLLAPSE_OFFSET && isAppBarCollapsed) {
                isAppBarCollapsed = false
                playAppBarAnimation(false)
            }
        }
    }

    /**
     * Start values are read from the live views rather than from constants, so a run that
     * interrupts a cancelled one continues from wherever the views stopped.
     */
    private fun playAppBarAnimation(isCollapsed: Boolean) {
        transformationAnimation?.cancel()
        val startAvatarWidth = iv_avatar.width
        // Expanded, the avatar targets this AppBarLayout's own width and height, filling the
        // header.
        val endAvatarWidth = if (isCollapsed) AVATAR_COLLAPSED_SIZE_DP.dpToPx else width
        val startAvatarHeight = iv_avatar.height
        val endAvatarHeight = if (isCollapsed) AVATAR_COLLAPSED_SIZE_DP.dpToPx else height
        // Layout params that are not MarginLayoutParams count as a margin of 0.
        val startAvatarMarginLeft = iv_avatar.layoutParams
            .let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 }
        // For example, at density 2 the collapsed start margin is 112px when
        // includeToolbarBackMargin is set, and 32px otherwise.
        val endAvatarMarginLeft = if (isCollapsed) {
            if (includeToolbarBackMargin) AVATAR_COLLAPSED_TOOLBAR_MARGIN_DP.dpToPx
            else AVATAR_COLLAPSED_START_MARGIN_DP.dpToPx
        } else 0
        val startAvatarMarginTop = iv_avatar.layoutParams
            .let { if (it is ViewGroup.MarginLayoutParams) it.topMargin else 0 }
        val endAvatarMarginTop = if (isCollapsed) avatarTopMargin else 0
        // All four corners are always set to one size, so the bottom-left corner stands for the
        // whole shape.
        val startAvatarCornerRadius = iv_avatar.shapeAppearanceModel
            .bottomLeftCornerSize.getCornerSize(RectF())
        val endAvatarCornerRadius =
            if (isCollapsed) AVATAR_COLLAPSED_CORNER_RADIUS_DP.dpToPx.toFloat() else 0f
        val startTitleMarginStart = ll_title.layoutParams
            .let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 }
        // The collapsed title sits just right of the small avatar; at density 2 with the toolbar
        // margin, that is 112 + 80 = 192px.
        val endTitleMarginStart = if (isCollapsed) {
            if (includeToolbarBackMargin) {
                AVATAR_COLLAPSED_TOOLBAR_MARGIN_DP.dpToPx +
                        AVATAR_COLLAPSED_SIZE_DP.dpToPx
            } else {
                AVATAR_COLLAPSED_SIZE_DP.dpToPx +
                        AVATAR_COLLAPSED_START_MARGIN_DP.dpToPx
            }
        } else {
            AVATAR_EXPANDED_TOP_MARGIN_DP.dpToPx
        }
        val startTitleMarginBottom = ll_title.layoutParams
            .let { if (it is ViewGroup.MarginLayoutParams) it.bottomMargin else 0 }
        val endTitleMarginBottom =
            if (isCollapsed) 0 else AVATAR_EXPANDED_BOTTOM_MARGIN_DP.dpToPx
        val startTitleMarginEnd = ll_title.layoutParams
            .let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(it) else 0 }
        val endTitleMarginEnd =
            if (isCollapsed) AVATAR_COLLAPSED_TITLE_MARGIN_END_DP.dpToPx else 0
        val startTitleScaleX = ll_title.scaleX
        val endTitleScaleX = if (isCollapsed) TITLE_COLLAPSED_SCALE else TITLE_EXPANDED_SCALE
        val startTitleScaleY = ll_title.scaleY
        val endTitleScaleY = if (isCollapsed) TITLE_COLLAPSED_SCALE else TITLE_EXPANDED_SCALE
        val startTitleTextColor = tv_title.currentTextColor
        val endTitleTextColor = color(if (isCollapsed) R.color.black else R.color.white)
        val startSubtitleTextColor = tv_subtitle.currentTextColor
        val endSubtitleTextColor =
            color(if (isCollapsed) R.color.dove_gray else R.color.white)
        // btn_call.tag holds the last tint applied. With no tag yet, the start colour is taken as
        // the opposite end: white when collapsing, blue when expanding.
        val startVectorIconsColor = btn_call.tag as? Int ?: color(
            if (isCollapsed) R.color.white else R.color.dodger_blue
        )
        val endVectorIconsColor =
            color(if (isCollapsed) R.color.dodger_blue else R.color.white)
        // Only one FAB animates: the avatar FAB in edit mode, otherwise the profile FAB.
        val startFabScaleX =
            if (isEditEnabled) fab_edit_avatar.scaleX else fab_edit_profile.scaleX
        val endFabScaleX = if (isCollapsed) FAB_EDIT_COLLAPSED_SCALE else FAB_EDIT_EXPANDED_SCALE
        val startFabScaleY =
            if (isEditEnabled) fab_edit_avatar.scaleY else fab_edit_profile.scaleY
        val endFabScaleY = if (isCollapsed) FAB_EDIT_COLLAPSED_SCALE else FAB_EDIT_EXPANDED_SCALE
        // Both FABs are disabled before a collapse and re-enabled before an expand, so a FAB
        // shrinking to scale 0 cannot be tapped.
        fab_edit_avatar.isEnabled = !isCollapsed
        fab_edit_avatar.isClickable = !isCollapsed
        fab_edit_profile.isEnabled = !isCollapsed
        fab_edit_profile.isClickable = !isCollapsed
        // animatedFraction already includes the AccelerateDecelerateInterpolator set below, so
        // every property eases the same way.
        transformationAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                val currentWidth = interpolateValues(startAvatarWidth, endAvatarWidth, fraction)
                val currentHeight = interpolateValues(startAvatarHeight, endAvatarHeight, fraction)
                // Reassigning layoutParams requests a new layout with the new size. The foreground
                // gets the same size and margins so it stays over the avatar.
                iv_avatar.apply {
                    layoutParams = layoutParams.apply {
                        width = currentWidth
                        height = currentHeight
                    }
                }
                iv_avatar_foreground.apply {
                    layoutParams = layoutParams.apply {
                        width = currentWidth
                        height = currentHeight
                    }
                }
                val currentAvatarMarginLeft = interpolateValues(
                    startAvatarMarginLeft,
                    endAvatarMarginLeft,
                    fraction
                )
                val currentAvatarMarginTop =
                    interpolateValues(startAvatarMarginTop, endAvatarMarginTop, fraction)
                iv_avatar.updateMargins(
                    start = currentAvatarMarginLeft,
                    top = currentAvatarMarginTop
                )
                iv_avatar_foreground.updateMargins(
                    start = currentAvatarMarginLeft,
                    top = currentAvatarMarginTop
                )
                val currentAvatarCornerRadius = interpolateValues(
                    startAvatarCornerRadius,
                    endAvatarCornerRadius,
                    fraction
                )
                iv_avatar.shapeAppearanceModel = iv_avatar.shapeAppearanceModel
                    .toBuilder().setAllCornerSizes(currentAvatarCornerRadius).build()
                // The foreground overlay fades out while collapsing and back in while expanding.
                iv_avatar_foreground.alpha = if (isCollapsed) {
                    interpolateValues(1f, 0f, fraction)
                } else {
                    interpolateValues(0f, 1f, fraction)
                }

                val currentTitleMarginStart = interpolateValues(
                    startTitleMarginStart,
                    endTitleMarginStart,
                    fraction
                )
                val currentTitleMarginBottom =
                    interpolateValues(startTitleMarginBottom, endTitleMarginBottom, fraction)
                val currentTitleMarginEnd =
                    interpolateValues(startTitleMarginEnd,
                        endTitleMarginEnd,
                        fraction)
                ll_title.updateMargins(
                    start = currentTitleMarginStart,
                    bottom = currentTitleMarginBottom,
                    end = currentTitleMarginEnd
                )
                ll_title.scaleX = interpolateValues(startTitleScaleX, endTitleScaleX, fraction)
                ll_title.scaleY = interpolateValues(startTitleScaleY, endTitleScaleY, fraction)
                tv_title.setTextColor(
                    colorEvaluator.evaluate(
                        fraction, startTitleTextColor,
                        endTitleTextColor
                    ) as Int
                )
                tv_subtitle.setTextColor(
                    colorEvaluator.evaluate(
                        fraction,
                        startSubtitleTextColor,
                        endSubtitleTextColor
                    ) as Int
                )
                // One tint is computed per frame and applied to every icon button and to the
                // toolbar navigation icon.
                val currentVectorsColor = colorEvaluator.evaluate(
                    fraction,
                    startVectorIconsColor,
                    endVectorIconsColor
                ) as Int
                btn_call.setColorFilter(PorterDuffColorFilter(currentVectorsColor, PorterDuff.Mode.SRC_IN))
                btn_chat.setColorFilter(PorterDuffColorFilter(currentVectorsColor, PorterDuff.Mode.SRC_IN))
                btn_video_call.setColorFilter(PorterDuffColorFilter(currentVectorsColor, PorterDuff.Mode.SRC_IN))
                btn_more.setColorFilter(PorterDuffColorFilter(currentVectorsColor, PorterDuff.Mode.SRC_IN))
                btn_save.setColorFilter(PorterDuffColorFilter(currentVectorsColor, PorterDuff.Mode.SRC_IN))
                toolbar.navigationIcon?.colorFilter =
                    PorterDuffColorFilter(currentVectorsColor, PorterDuff.Mode.SRC_IN)
                // The tint is saved after each frame so that the next animation can start from it.
                btn_call.tag = currentVectorsColor
                // The toolbar title is made transparent for the whole collapse and white for the
                // whole expand; it does not fade.
                toolbar.setTitleTextColor(if (isCollapsed) Color.TRANSPARENT else Color.WHITE)
                val currentFabScaleX = interpolateValues(startFabScaleX, endFabScaleX, fraction)
                val currentFabScaleY = interpolateValues(startFabScaleY, endFabScaleY, fraction)
                val targetFab =
                    if (isEditEnabled) fab_edit_avatar else fab_edit_profile
                // The pivot is set each frame so the FAB shrinks toward a fixed point instead of
                // its centre.
                targetFab.apply {
                    pivotX = defaultEditAvatarCenter
                    pivotY = defaultEditAvatarCenter
                    scaleX = currentFabScaleX
                    scaleY = currentFabScaleY
                }
            }
        }
        transformationAnimation?.apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    /**
     * The menu is inflated into a MenuBuilder and shown through MenuPopupHelper anchored to the
     * toolbar at the end edge.
     */
    private fun createPopupMenu(): MenuPopupHelper {
        val context = context
        val menuBuilder = MenuBuilder(context)
        MenuInflater(menuBuilder.context).apply {
            inflate(R.menu.menu_user_profile, menuBuilder)
        }
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(
                menu: MenuBuilder,
                item: MenuItem
            ): Boolean {
                when (item.itemId) {
                    R.id.menu_logout -> onLogoutClick.invoke()
                    R.id.menu_share -> onShareAppClick.invoke()
                    R.id.menu_about -> onAboutClick.invoke()
                }
                // Returning true marks every selection as handled; ids other than the three listed
                // are ignored.
                return true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        // Forcing icons makes the menu items show their icons in the popup.
        return MenuPopupHelper(context, menuBuilder, toolbar).apply {
            setForceShowIcon(true)
            setGravity(Gravity.END)
        }
    }

    /**
     * The result moves from start to end as progress goes from 0 to 1. For example, start 10, end
     * 40 and progress 0.25 give 40 + (−30 × 0.75) = 17.5.
     */
    private fun interpolateValues(startPoint: Float, endPoint: Float, progress: Float): Float {
        return endPoint + (startPoint - endPoint) * (1 - progress)
    }

    /**
     * toInt truncates toward zero; for example, start 0, end 5 and progress 0.5 give 2.5, which
     * becomes 2.
     */
    private fun interpolateValues(startPoint: Int, endPoint: Int, progress: Float): Int {
        return (endPoint + (startPoint - endPoint) * (1 - progress)).toInt()
    }

    /**
     * The values ending in DP are density-independent and are turned into pixels with dpToPx at
     * each use.
     */
    private companion object {
        const val ANIMATION_DURATION: Long = 200

        /**
         * This is the fraction of totalScrollRange at which the header switches between the
         * collapsed and expanded looks.
         */
        const val APP_BAR_COLLAPSE_OFFSET = 0.84f

        /**
         * A collapsed FAB scale of 0 makes the FAB invisible without changing its visibility.
         */
        const val FAB_EDIT_COLLAPSED_SCALE = 0f
        const val FAB_EDIT_EXPANDED_SCALE = 1f
        const val FAB_EDIT_AVATAR_CENTER_DP = 26
        
        const val TITLE_COLLAPSED_SCALE = 0.8f
        const val TITLE_EXPANDED_SCALE = 1f

        const val AVATAR_COLLAPSED_SIZE_DP = 40
        const val AVATAR_COLLAPSED_CORNER_RADIUS_DP = 20
        const val AVATAR_COLLAPSED_TOOLBAR_MARGIN_DP = 56
        const val AVATAR_COLLAPSED_START_MARGIN_DP = 16
        const val AVATAR_COLLAPSED_TITLE_MARGIN_END_DP = 90
        const val AVATAR_EXPANDED_TOP_MARGIN_DP = 20
        const val AVATAR_EXPANDED_BOTTOM_MARGIN_DP = 20
    }
}
