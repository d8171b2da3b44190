/*
 * Shows a three-page onboarding pager with page dots and Skip, Next and Get started buttons. Skip
 * and Get started both hand off to OnboardingVm, which reaches the auth flow wizard through the
 * parent fragment's Koin scope. The pager's scroll callback drives updateUiState, which shows Get
 * started only on the last page and Next and Skip on the others.
 */
package com.prilebex.skylex_app.features.auth.onboarding

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import com.prilebex.skylex_app.features.auth.viewpager.ViewPagerAdapter
import com.prilebex.skylex_app.features.auth.viewpager.ViewPagerItem

import kotlinx.android.synthetic.main.fragment_onboarding_start.*

import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.scope

class OnboardingFragment : BaseFragment<OnboardingState>(R.layout.fragment_onboarding_start) {
    /**
     * The parent fragment's scope id is the parameter onboardingModule uses to look up the
     * AuthFlowWizard, so this fragment must sit inside a parent that owns that scope.
     */
    private val vm: OnboardingVm by viewModel { parametersOf(parentFragment?.scope?.id) }
    private var itemIndex: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.white)
        initializeListeners()
    }

    private fun initializeListeners() {
        val pagerItems = mutableListOf<ViewPagerItem>(
            ViewPagerItem(
                resources.getString(R.string.immigration_legal_support),
                resources.getString(R.string.immigration_legal_support_description),
                R.drawable.support_chats
            ),
            ViewPagerItem(
                resources.getString(R.string.consultation),
                resources.getString(R.string.consultation_description),
                R.drawable.ic_frame_consultations
            ),
            ViewPagerItem(
                resources.getString(R.string.immigration_issues),
                resources.getString(R.string.issue_types),
                R.drawable.ic_frame
            )
        )

        val adapter = ViewPagerAdapter(requireContext()).apply {
            this.pagerItems = pagerItems
        }

        view_pager.adapter = adapter
        dot.setViewPager(view_pager)

        button_skip.setOnClickListener {
            vm.onOnboardingIsFinished()
        }

        button_next.setOnClickListener {
            // Raising currentItem already moves the pager; ViewPager clamps indexes past the last
            // page, and Next is hidden there anyway.
            view_pager.currentItem += 1
            view_pager.setCurrentItem(view_pager.currentItem, true)
        }

        get_started_button.setOnClickListener {
            vm.onOnboardingIsFinished()
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Called on every scroll frame, including those started by Next, so button
                // visibility follows currentItem as soon as it changes.
                updateUiState()
            }
        })
    }

    private fun updateUiState() {
        // Index 2 is the third and last of the three pages built above, so only that page shows
        // Get started in place of Next and Skip.
        if (view_pager.currentItem > 1) {
            button_next.visibility = View.GONE
            get_started_button.visibility = View.VISIBLE
            button_skip.visibility = View.GONE
        } else {
            button_next.visibility = View.VISIBLE
            get_started_button.visibility = View.GONE
            button_skip.visibility = View.VISIBLE
        }
    }

    companion object {
        const val TAG = "OnboardingFragment"
    }
}
