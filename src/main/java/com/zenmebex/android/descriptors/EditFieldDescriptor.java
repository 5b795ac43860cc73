/*
 * Base for field descriptors that show an editable input inflated from a given layout. Subclasses
 * report the entered value and save and restore it through instance-state bundles.
 */
package com.zenmebex.android.descriptors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class EditFieldDescriptor extends FieldDescriptor {
    protected final int layout;

    public EditFieldDescriptor(String field, int layout, int viewGroupId) {
        super(field, viewGroupId);
        this.layout = layout;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params.
        // FieldDescriptor.addAndBindView adds the view after binding it.
        return inflater.inflate(layout, parent, false);
    }

    public abstract Object getFieldValue();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);
}
