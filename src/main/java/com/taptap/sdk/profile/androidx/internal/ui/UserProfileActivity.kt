/*
 * Inflates a container layout and puts a UserProfileFragment in it on first creation.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.profile.androidx.R

/**
 * Hosts a player's profile card as a dialog; the card finishes it to close.
 */
class UserProfileActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // Only on first creation, so recreation keeps the restored fragment rather than stacking a
        // second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.profile_fragment_container, UserProfileFragment())
                .commit()
        }
    }

    companion object {
        /**
         * UserProfileFragment reads this from the activity's intent.
         */
        const val EXTRA_ARGUMENTS = "extra_com_taptap_sdk_profile_arguments"
    }
}
