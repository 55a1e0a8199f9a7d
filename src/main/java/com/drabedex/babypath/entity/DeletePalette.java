/*
 * Implements PaletteEditor by returning the View it was built with and always reporting
 * Type.DELETE.
 */
package com.drabedex.babypath.entity;

import android.view.View;

public class DeletePalette implements PaletteEditor {
    private View editView;

    public DeletePalette(View editView) {
        this.editView = editView;
    }

    @Override
    public View getEditView() {
        return editView;
    }

    @Override
    public Type getEditType() {
        return Type.DELETE;
    }
}
