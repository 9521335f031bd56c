/*
 * Empty abstract Fragment base that the listen screens extend, typing switchFragment's parameter.
 */
package com.abc.abcnews.ui.listen;

import android.support.v4.app.Fragment;

public abstract class ListenFragment extends Fragment {
}
