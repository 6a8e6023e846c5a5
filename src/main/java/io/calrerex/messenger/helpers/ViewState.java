package io.calrerex.messenger.helpers;

/**
 * With no setters here, label starts null and both flags start false.
 */
public class ViewState{ 

    private String label;
    private boolean visible;
    private boolean enabled;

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
