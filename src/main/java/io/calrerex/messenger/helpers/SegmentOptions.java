package io.calrerex.messenger.helpers;

/**
 * One row of the old KYC segment lists, shown by SegmentAdapter through ViewState: the title is the
 * label, whether the segment is filled in locally (status) is visible, and whether the server holds
 * it (existData) is enabled. The selector rows also carry the segment's code tag ("A101" ...) and
 * whether the user has ticked it for sending.
 */
public class SegmentOptions extends ViewState {

    private String tag;
    private boolean selected;

    public SegmentOptions(String title, boolean status) {
        this.label = title;
        this.visible = status;
    }

    public SegmentOptions(String title, String tag, boolean existData) {
        this.label = title;
        this.tag = tag;
        this.enabled = existData;
    }

    public boolean getExistData() {
        return enabled;
    }

    public void setExistData(boolean existData) {
        this.enabled = existData;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
