/*
 * Screen for editing a lawyer's publications list. Koin builds its view model from the
 * publications passed in the fragment arguments. Each time fields are rendered, the RecyclerView
 * is rebuilt with a header, the publication rows and an add button. Delete and add taps go to the
 * view model. The add-publication dialog reports back through a fragment result keyed
 * REQUEST_ADD_PUBLICATION, which becomes a new publication. The data returned to the caller is the
 * state's current fields, or an empty list when there are none.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.publications

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.features.lawyer_profile.controller.LawyerProfileTabHeaderController
import com.prilebex.skylex_app.features.lawyer_profile.controller.UserPublicationsController
import com.prilebex.skylex_app.features.lawyer_profile.mapper.AchievementInfoMapper
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller.TransparentButtonController
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication.AddPublicationDialog
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication.data.AddPublicationResult
import kotlinx.android.synthetic.main.fragment_lawyer_publications_editor.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

class LawyerPublicationsEditorFragment : BaseProfileEditorFragment<EditUserFieldsInfo.LawyerPublications,
        LawyerPublicationsEditorState, LawyerPublicationsEditorVm>(R.layout.fragment_lawyer_publications_editor) {

    override val navigatorKey = LAWYER_PUBLICATION_EDITOR_NAVIGATOR

    /**
     * Created lazily by Koin, and the parameter reaches the factory in
     * lawyerPublicationsEditorModule. The cast throws if ARG_FIELDS is absent, so the fragment has
     * to be made through getInstance.
     */
    private val vm by viewModel<LawyerPublicationsEditorVm> {
        parametersOf(requireArguments().getParcelable<Parcelable>(ARG_FIELDS) as EditUserFieldsInfo.LawyerPublications)
    }

    override val viewModel: LawyerPublicationsEditorVm get() = vm

    private val easyAdapter = EasyAdapter()

    private val headerController = LawyerProfileTabHeaderController()
    private val userPublicationsController = UserPublicationsController(true, ::onDeletePublication)
    private val addPublicationController = TransparentButtonController(::onAddPublication)

    private val emptyField = EditUserFieldsInfo.LawyerPublications(emptyList())

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        initRecycler()
    }

    override fun onDestroyView() {
        // Detaches the adapter, which lives as long as the fragment, so that it does not keep the
        // destroyed RecyclerView reachable.
        requireView().findViewById<RecyclerView>(R.id.rv_publications).adapter = null
        rv_publications.clearInsetsListener()

        super.onDestroyView()
    }

    /**
     * When the state holds no fields yet, callers receive an empty publication list instead of
     * null.
     */
    override fun createResultData(): EditUserFieldsInfo.LawyerPublications = vm.state.userFields ?: emptyField

    override fun initListeners() {
        super.initListeners()
        rv_publications.doOnApplyWindowInsets { _, insets ->
            // Bottom padding covers the system window inset plus 56dp
            val rv = rv_publications
            // Example: a 48px inset on a density-2 screen gives 48 + 112 = 160px of bottom
            // padding.
            rv.setPadding(
                rv.paddingLeft, rv.paddingTop, rv.paddingRight,
                insets.systemWindowInsetBottom + 56.dpToPx
            )
            // Returns the insets with the bottom set to 0, so the bottom inset already applied
            // here as padding is not passed on.
            insets.updateSystemWindowInsets(bottom = 0)
        }

        // Subscribes to the dialog's result key, and onFragmentResult sends matching results to
        // onNewPublication.
        registerFragmentResult(REQUEST_ADD_PUBLICATION)
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        when(key) {
            REQUEST_ADD_PUBLICATION -> onNewPublication(result)
        }
    }

    override fun renderUserFields(info: EditUserFieldsInfo.LawyerPublications) {
        easyAdapter.setItems(
            ItemList.create()
                .add(getString(R.string.lawyer_profile_publications), headerController)
                .addAllIf(
                    info.publications.isNotEmpty(),
                    AchievementInfoMapper.publicationToAchievementInfo(info.publications, true),
                    userPublicationsController
                )
                .add(
                    getString(R.string.lawyer_profile_editor_add_publication),
                    addPublicationController)
        )

        // Validation runs again on every render, so the valid flag follows the data being shown.
        validateData()
    }

    private fun initRecycler() {
        easyAdapter.setFirstInvisibleItemEnabled(false)

        rv_publications.apply {
            isNestedScrollingEnabled = true
            layoutManager = LinearLayoutManager(requireContext())
            // With no animator, replacing the whole item list on each render does not animate the
            // rows.
            itemAnimator = null
            adapter = easyAdapter
        }
    }

    private fun onDeletePublication(position: Int) {
        vm.onDeletePublication(position)
    }

    private fun onAddPublication() {
        vm.onAddPublication()
    }

    private fun onNewPublication(result: Bundle) {
        // A None result is ignored, so closing the dialog without a publication changes nothing.
        when (val addPublicationResult = AddPublicationDialog.extractResult(result)) {
            is AddPublicationResult.NewPublication -> vm.addNewPublication(addPublicationResult)
            is AddPublicationResult.None -> {}
        }
    }

    companion object {
        const val LAWYER_PUBLICATION_EDITOR_NAVIGATOR = "lawyer_publication_editor_navigator"
        const val TAG = "LawyerPublicationsEditorFragment"

        private const val ARG_FIELDS = "arg_fields"
        private const val REQUEST_ADD_PUBLICATION = "request_add_publication"

        /**
         * The fields are stored as a Parcelable argument and read back when the view model is
         * first created.
         */
        fun getInstance(fields: EditUserFieldsInfo.LawyerPublications): LawyerPublicationsEditorFragment {
            return LawyerPublicationsEditorFragment().apply {
                arguments = bundleOf(
                    ARG_FIELDS to fields
                )
            }
        }
    }
}
