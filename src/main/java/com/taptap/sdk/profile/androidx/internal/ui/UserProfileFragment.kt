/*
 * Builds the list, then collects the view model's state and, on each success, turns the data into
 * adapter items using the screen orientation; the load starts only on first creation, with its
 * arguments taken as JSON from the hosting activity's intent.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.adapter.core.ViewModelAdapter
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.ui.UiState
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * A player's profile card: the items that UserProfileState makes, in a list.
 */
class UserProfileFragment : Fragment() {

    /**
     * Scoped to this fragment, so it survives configuration changes; NewInstanceFactory needs a
     * no-argument constructor.
     */
    private val viewModel: UserProfileViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    private val adapter = ViewModelAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_fragment_user_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rcv)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Closing finishes the hosting activity, which takes the card with it.
        view.findViewById<View>(R.id.profile_portrait_close).setDebounceClickListener {
            requireActivity().finish()
        }
        // Read once per view, and throws if the SDK is not started.
        val orientation = LeaderboardInitializeTask.sdkOptions.screenOrientation
        // Tied to the view's lifecycle, so collection stops when the view is destroyed; Loading
        // and Error states leave the list as it was.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                if (state is UiState.Success) {
                    adapter.submitList(state.data.calculateItems(this@UserProfileFragment, viewModel, orientation))
                }
            }
        }
        // Only on first creation; afterwards the retained view model's StateFlow replays its
        // latest state to the new collector.
        if (savedInstanceState == null) {
            // !! throws if the activity was started without the extra.
            val arguments = requireActivity().intent.getStringExtra(UserProfileActivity.EXTRA_ARGUMENTS)!!
            viewModel.load(Json.decodeFromString<UserProfileDialogArguments>(arguments))
        }
    }
}
