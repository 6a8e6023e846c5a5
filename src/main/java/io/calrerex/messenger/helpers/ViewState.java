/*
 * Holds a label and visible and enabled flags, read through getters; with no setters here,
 * subclasses or same-package code set the protected fields.
 */
package io.calrerex.messenger.helpers;

public class ViewState{ 

    protected String label;
    protected boolean visible;
    protected boolean enabled;

    public String getLabel() {
        return label;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }
}
