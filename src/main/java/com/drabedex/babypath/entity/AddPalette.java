/*
 * Implements PaletteEditor by returning the View given at construction and always reporting
 * Type.ADD.
 */
package com.drabedex.babypath.entity;

import android.view.View;

public class AddPalette implements PaletteEditor {

    private View editView;

    public AddPalette(View editView) {
        this.editView = editView;
    }

    @Override
    public View getEditView() {
        return editView;
    }

    @Override
    public Type getEditType() {
        return Type.ADD;
    }
}
