/*
 * Full-screen, swipeable viewer for a lawyer's photos, driven by a LawyerPhotoViewerVm built from
 * the LawyerPhotoViewerMode in the fragment arguments. Each page change sends its position to the
 * view model, which sends back state for the photo list, the description, the counter text, the
 * delete button's visibility and the loader. The fragment binds each of these to its view, and
 * description changes fade in and out through DescriptionAnimator. Photo taps and delete clicks go
 * to the view model, and the delete click passes the current page index.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.properties.bindText
import com.prilebex.skylex_app.base.properties.bindVisible
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateMargins
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.controller.LawyerPhotoController
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.DescriptionState
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.LawyerPhotoViewerMode
import kotlinx.android.synthetic.main.fragment_lawyer_photo_viewer.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter

class LawyerPhotoViewerFragment :
    BaseFragment<LawyerPhotoViewerState>(R.layout.fragment_lawyer_photo_viewer) {

    /**
     * Reads lazily and force-unwraps, so the fragment has to be created through getInstance, or
     * the first read throws.
     */
    private val mode: LawyerPhotoViewerMode by lazy {
        requireArguments().getParcelable<LawyerPhotoViewerMode>(ARG_MODE)!!
    }
    /**
     * The view model receives mode as a constructor parameter, so the first access to vm also
     * reads mode.
     */
    private val vm: LawyerPhotoViewerVm by viewModel {
        parametersOf(mode)
    }

    private val adapter = EasyAdapter()
    /**
     * Each photo tap in the pager goes to onPhotoClicked.
     */
    private val controller = LawyerPhotoController(::onPhotoClicked)

    private val descriptionAnimator = DescriptionAnimator()

    companion object {
        const val TAG = "LawyerPhotoViewerFragment"
        private const val ARG_MODE = "arg_mode"

        fun getInstance(mode: LawyerPhotoViewerMode): LawyerPhotoViewerFragment =
            LawyerPhotoViewerFragment().apply {
                arguments = bundleOf(
                    ARG_MODE to mode
                )
            }
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initToolbar()
        initPager()
        bindProperties()

        // The top inset becomes root padding and the bottom inset becomes the description's bottom
        // margin. The lambda then ends with insets whose top and bottom are 0, so the same space
        // is not added again below the root.
        v_root.doOnApplyWindowInsets { view, insets ->
            view.updatePadding(top = insets.systemWindowInsetTop)
            tv_description.updateMargins(bottom = insets.systemWindowInsetBottom)
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }

        iv_delete.setOnClickListener {
            // Deletes by the index of the page now shown.
            vm.onDeletePhoto(vp_photos.currentItem)
        }
    }

    /**
     * Detaches the adapter field, which outlives the view, and removes the insets listener set in
     * afterCreate before the view is destroyed.
     */
    override fun onDestroyView() {
        vp_photos.adapter = null
        v_root.clearInsetsListener()
        super.onDestroyView()
    }

    private fun bindProperties() {
        // When the photos arrive, the pager jumps to mode.startPosition with no scroll animation.
        bindAdapter(vm.state.photos, adapter, controller) {
            vp_photos.setCurrentItem(mode.startPosition, false)
        }
        bind(vm.state.photoDescription) {
            // None and Hidden both fade the description out. For Visible the text is set first, so
            // the fade-in already shows the new text.
            if (it is DescriptionState.None || it is DescriptionState.Hidden) {
                descriptionAnimator.showDescription(false, tv_description)
            } else if (it is DescriptionState.Visible) {
                tv_description.text = it.description
                descriptionAnimator.showDescription(true, tv_description)
            }
        }

        bindText(vm.state.photoNumber, tv_counter)
        bindVisible(vm.state.isDeleteEnabled, iv_delete)
        bindLoader(vm.state.loadingState, v_loader)
    }

    private fun initPager() {
        // ViewPager2's first child is its internal RecyclerView. Clearing its item animator stops
        // change animations when the photo list updates, for example after a delete. The safe cast
        // makes this do nothing if that child is not a RecyclerView.
        vp_photos.getChildAt(0).let { it as? RecyclerView }?.itemAnimator = null
        vp_photos.adapter = adapter
        vp_photos.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Each newly selected page asks the view model for that position's description.
                vm.updatePhotoDescription(position)
            }
        })
    }

    private fun initToolbar() {
        ToolbarConfig(ToolbarHolder.FragmentHolder(this))
            .also {
                it.elevate()
                it.backButtonColorId = R.color.dodger_blue
                // The toolbar's back button calls vm.exit.
                it.onClickNavigationListener = {
                    vm.exit()
                }
            }.let { SkylexToolbar(it).apply() }
    }

    /**
     * A tap on a photo goes to the view model, which may toggle the description state.
     */
    private fun onPhotoClicked() = vm.onRootTapped()

}
