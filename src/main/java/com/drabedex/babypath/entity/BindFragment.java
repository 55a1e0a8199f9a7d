/*
 * Abstract fragment base whose subclasses must implement bindUser, taking an id and an openID
 * string.
 */
package com.drabedex.babypath.entity;

import com.drabedex.babypath.utils.BaseSupportUMengFragment;

public abstract class BindFragment extends BaseSupportUMengFragment {
    public abstract void bindUser(String id, String openID);
}
