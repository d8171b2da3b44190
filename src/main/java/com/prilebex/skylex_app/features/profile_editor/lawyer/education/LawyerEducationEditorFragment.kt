/*
 * Lets a lawyer edit their list of education entries, shown in one RecyclerView as a header, one
 * row per entry and an add button. The starting fields arrive in the fragment arguments and are
 * passed to the view model. Delete taps and the add button are forwarded to the view model. A new
 * entry comes back as a fragment result from the add-education dialog and is handed to the view
 * model as well. Each call to renderUserFields rebuilds every row from the given fields, and
 * createResultData returns the current fields.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.education

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.features.lawyer_profile.controller.LawyerProfileTabHeaderController
import com.prilebex.skylex_app.features.lawyer_profile.controller.UserEducationController
import com.prilebex.skylex_app.features.lawyer_profile.mapper.AchievementInfoMapper
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller.TransparentButtonController
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.AddEducationDialog
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.data.AddEducationResult
import kotlinx.android.synthetic.main.fragment_lawyer_education_editor.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

private const val ARG_FIELDS = "arg_fields"

private const val REQUEST_ADD_EDUCATION = "request_add_education"

class LawyerEducationEditorFragment :
    BaseProfileEditorFragment<EditUserFieldsInfo.LawyerEducation, LawyerEducationEditorState, LawyerEducationEditorVm>(
        R.layout.fragment_lawyer_education_editor
    ) {

    override val navigatorKey = LAWYER_EDUCATION_EDITOR_NAVIGATOR

    /**
     * Reads back the fields that getInstance stored under ARG_FIELDS; a fragment created without
     * them fails here when the view model is first requested.
     */
    private val vm: LawyerEducationEditorVm by viewModel {
        parametersOf(requireArguments().getParcelable<EditUserFieldsInfo.LawyerEducation>(ARG_FIELDS)!!)
    }

    override val viewModel
        get() = vm

    private val easyAdapter = EasyAdapter()

    private val headerController = LawyerProfileTabHeaderController()

    /**
     * The delete callback receives a position that still counts the header row, and the view model
     * subtracts it.
     */
    private val userEducationController =
        UserEducationController(true, ::onDeleteEducation)

    private val addEducationController = TransparentButtonController(::onAddEducation)

    /**
     * Returned by createResultData while the state holds no fields yet.
     */
    private val emptyField = EditUserFieldsInfo.LawyerEducation(emptyList())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
    }

    override fun onDestroyView() {
        // easyAdapter lives as long as the fragment, not the view, so it is detached here to stop
        // it holding on to the destroyed RecyclerView.
        rv_education.adapter = null
        rv_education.clearInsetsListener()
        super.onDestroyView()
    }

    override fun createResultData(): EditUserFieldsInfo.LawyerEducation {
        return viewModel.state.userFields ?: emptyField
    }

    override fun initListeners() {
        super.initListeners()
        registerFragmentResult(REQUEST_ADD_EDUCATION)
        // Pads the list bottom by the system bottom inset plus 56 dp, e.g. a 48 px inset at
        // density 2 gives 48 + 112 = 160 px, so the last row can scroll clear of the system bar;
        // the bottom inset is then passed on as 0.
        rv_education.doOnApplyWindowInsets { _, insets ->
            rv_education.setPadding(
                rv_education.paddingLeft,
                rv_education.paddingTop,
                rv_education.paddingRight,
                insets.systemWindowInsetBottom + 56.dpToPx
            )
            insets.updateSystemWindowInsets(bottom = 0)
        }
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        if (key == REQUEST_ADD_EDUCATION) {
            onNewEducation(result)
        }
    }

    override fun renderUserFields(info: EditUserFieldsInfo.LawyerEducation) {
        // The order is fixed: the header at position 0, education rows only when the list is
        // non-empty, and the add button last; delete positions depend on the header staying first.
        easyAdapter.setItems(
            ItemList.create()
                .add(getString(R.string.lawyer_experience_education), headerController)
                .addAllIf(
                    info.education.isNotEmpty(),
                    AchievementInfoMapper.educationToAchievementInfo(requireContext(), info.education, true),
                    userEducationController
                )
                .add(getString(R.string.lawyer_profile_editor_add_education), addEducationController)
        )
        validateData()
    }

    private fun initRecycler() {
        easyAdapter.setFirstInvisibleItemEnabled(false)
        rv_education.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // No animator, since each render replaces the whole item list.
            itemAnimator = null
            adapter = easyAdapter
        }
    }

    private fun onDeleteEducation(position: Int) {
        vm.onDeleteEducation(position)
    }

    private fun onAddEducation() {
        vm.onAddEducation()
    }

    private fun onNewEducation(result: Bundle) {
        val extracted = AddEducationDialog.extractResult(result)

        // Only a NewEducation result changes the list; a None result leaves it as it is.
        if (extracted is AddEducationResult.NewEducation) {
            vm.addNewEducation(extracted)
        } else if (extracted is AddEducationResult.None) {
            // nothing
        }
    }

    companion object {
        const val TAG = "LawyerEducationEditorFragment"

        const val LAWYER_EDUCATION_EDITOR_NAVIGATOR = "lawyer_education_editor_navigator"

        fun getInstance(fields: EditUserFieldsInfo.LawyerEducation) =
            LawyerEducationEditorFragment().apply {
                // The vm delegate reads the fields back under this same key.
                arguments = bundleOf(ARG_FIELDS to fields)
            }
    }
}
