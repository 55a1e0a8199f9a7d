/*
 * Abstract fragment base requiring subclasses to implement a no-argument put().
 */
package com.drabedex.babypath.entity;

import com.drabedex.babypath.utils.BaseSupportUMengFragment;

public abstract class PutFragment extends BaseSupportUMengFragment {
    public abstract void put();
}
