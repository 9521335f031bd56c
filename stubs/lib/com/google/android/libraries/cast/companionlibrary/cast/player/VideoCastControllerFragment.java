// Stand-in for the Cast Companion Library (CCL, not served): the fragment that drives a cast
// controller screen. The app only holds a reference to one.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.support.v4.app.Fragment;

public class VideoCastControllerFragment extends Fragment {
}
