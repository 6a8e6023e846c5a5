/*
 * Mutable holder of update information: a link, title, description and version string, plus flags
 * for forced update, showing an update and being the latest version. The string force_update and
 * the boolean forceUpdate are separate fields with separate accessors, and setting one never
 * changes the other.
 */
package io.calrerex.messenger.models;

public class FieldTO {

    String force_update;
    String link;
    String title;
    String description;
    String version;

    boolean forceUpdate;
    boolean showUpdate;
    boolean latestVersion;

    /**
     * This getter and setLatestUpdate read and write the latestVersion field, despite their names.
     */
    public boolean getLatestUpdate() {
        return latestVersion;
    }

    public void setLatestUpdate(boolean newVersion) {
        latestVersion = newVersion;
    }

    public String getForce_update() {
        return force_update;
    }

    public void setForce_update(String forceUpdate) {
        this.force_update = forceUpdate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
