/*
 * Contract that pairs an editing View with whether that editor deletes or adds.
 */
package com.drabedex.babypath.entity;

import android.view.View;

public interface PaletteEditor {

    enum Type {DELETE, ADD}

    View getEditView();

    Type getEditType();

}
