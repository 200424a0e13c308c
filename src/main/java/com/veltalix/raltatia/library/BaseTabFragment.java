package com.veltalix.raltatia.library;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments Main shows as tabs on a phone and in the panes of the tablet layout.
 * Main creates them through Fragment.instantiate, so each needs a public no-argument constructor.
 */
public class BaseTabFragment extends Fragment {
}
