package com.evlania.khala.fragment.action.base;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that TwitchFragment shows in the activity's action_fragment_container
 * while an action mode is open. They live in the support FragmentManager.
 */
public abstract class KhalaActionFragment extends Fragment {
}
