/*
 * Declares one callback that hands the implementer a selected BackHandledFragment.
 */
package com.misaren.explorer.interfaces;

import com.misaren.explorer.fragment.base.BackHandledFragment;

public interface BackHandledInterface {

    void setSelectedFragment(BackHandledFragment backHandledFragment);
}
