/*
 * Shows and edits a lawyer's career entries in a RecyclerView. The starting LawyerCareer travels
 * in the fragment arguments and is handed to LawyerCareerEditorVm through Koin's parametersOf.
 * renderUserFields rebuilds the whole list from a LawyerCareer. Delete and add clicks from the
 * item controllers go straight to the view model. Add-career dialog results arrive under a
 * fragment result key and are forwarded as new entries. createResultData returns the view model's
 * current fields, or an empty list if it has none.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.features.lawyer_profile.controller.LawyerProfileTabHeaderController
import com.prilebex.skylex_app.features.lawyer_profile.controller.UserCareerController
import com.prilebex.skylex_app.features.lawyer_profile.mapper.AchievementInfoMapper
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo.LawyerCareer
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller.TransparentButtonController
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.AddCareerDialog
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.data.AddCareerResult
import kotlinx.android.synthetic.main.fragment_lawyer_career_editor.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

/**
 * Фрагмент редактирования опыта и карьеры
 */
class LawyerCareerEditorFragment : BaseProfileEditorFragment<LawyerCareer, LawyerCareerEditorState, LawyerCareerEditorVm>(
    R.layout.fragment_lawyer_career_editor
) {
    companion object {
        const val LAWYER_CAREER_EDITOR_NAVIGATOR = "lawyer_career_editor_navigator"
        private const val ARG_FIELDS = "arg_fields"

        const val TAG = "LawyerCareerEditorFragment"

        /**
         * Fields go into the arguments Bundle under ARG_FIELDS, so they survive fragment
         * recreation and the vm delegate can read them back.
         */
        fun getInstance(fields: LawyerCareer): LawyerCareerEditorFragment {
            val fragment = LawyerCareerEditorFragment()
            fragment.arguments = bundleOf(
                ARG_FIELDS to fields
            )
            return fragment
        }
    }

    override val navigatorKey: String = LAWYER_CAREER_EDITOR_NAVIGATOR

    /**
     * requireArguments throws if the fragment was not built through getInstance, and the cast
     * fails if ARG_FIELDS holds no LawyerCareer.
     */
    private val vm: LawyerCareerEditorVm by viewModel {
        parametersOf(requireArguments().getParcelable<Parcelable>(ARG_FIELDS) as LawyerCareer)
    }

    override val viewModel: LawyerCareerEditorVm
        get() = vm

    private val easyAdapter = EasyAdapter()

    private val headerController = LawyerProfileTabHeaderController()
    private val userCareerController = UserCareerController(showDelete = true, onDeleteClick = ::onDeleteCareer)
    private val addCareerController = TransparentButtonController(onAddClick = ::onAddCareer)

    /**
     * Fallback result for when the view model's state has no user fields yet.
     */
    private val emptyField = LawyerCareer(career = listOf())

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        initRecycler()
    }

    /**
     * The adapter is a fragment field that outlives the view, so it is detached here to drop the
     * view references it holds.
     */
    override fun onDestroyView() {
        rv_career.adapter = null
        rv_career.clearInsetsListener()
        super.onDestroyView()
    }

    override fun createResultData(): LawyerCareer = vm.state.userFields ?: emptyField

    override fun initListeners() {
        super.initListeners()

        // Bottom padding is the system bar inset plus 56.dpToPx, which keeps the last item clear
        // of the bar and the space below it. For example, a 48 px inset with 56.dpToPx at 112 px
        // gives 160 px.
        rv_career.doOnApplyWindowInsets { view, insets ->
            rv_career.setPadding(
                rv_career.paddingLeft,
                rv_career.paddingTop,
                rv_career.paddingRight,
                insets.systemWindowInsetBottom + 56.dpToPx
            )
            // The bottom inset has already been applied as padding, so it is reported as zero to
            // avoid applying it twice.
            insets.updateSystemWindowInsets(bottom = 0)
        }

        // This key must match the check in onFragmentResult, or dialog results are dropped.
        registerFragmentResult("request_add_career")
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        if (key == "request_add_career") {
            onNewCareer(result)
        }
    }

    /**
     * The list is always a header, then the career rows only when there are any, then the add
     * button. Two entries give four items, and none gives two. The mapping argument is evaluated
     * even when hasCareer is false.
     */
    override fun renderUserFields(info: LawyerCareer) {
        val hasCareer = info.career.isNotEmpty()
        easyAdapter.setItems(
            ItemList.create()
                .add(getString(R.string.lawyer_experience_career), headerController)
                .addAllIf(
                    hasCareer,
                    AchievementInfoMapper.careerToAchievementInfo(requireContext(), info.career, true),
                    userCareerController
                )
                .add(getString(R.string.lawyer_profile_editor_add_career), addCareerController)
        )
        // Validation runs on every render, so validity follows the list just shown.
        validateData()
    }

    /**
     * Инициализация адаптера
     */
    private fun initRecycler() {
        easyAdapter.isFirstInvisibleItemEnabled = false
        rv_career.apply {
            isNestedScrollingEnabled = true
            layoutManager = LinearLayoutManager(requireContext())
            // With no animator, replacing the whole list in setItems does not animate every row.
            itemAnimator = null
            adapter = easyAdapter
        }
    }

    /**
     * Удаление записи о карьере
     */
    private fun onDeleteCareer(position: Int) {
        vm.onDeleteCareer(position)
    }
    /**
     * Добавление записи о карьере
     */
    private fun onAddCareer() {
        vm.onAddCareer()
    }

    /**
     * Обработка результата диалога добавления карьеры
     */
    private fun onNewCareer(result: Bundle) {
        // Only a NewCareer result changes data; it is passed to the view model to append.
        val addCareerResult: AddCareerResult = AddCareerDialog.extractResult(result)
        if (addCareerResult is AddCareerResult.NewCareer) {
            vm.addNewCareer(addCareerResult)
        } else if (addCareerResult is AddCareerResult.None) {

        }
    }
}
