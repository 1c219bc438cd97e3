/*
 * Stand-in for net.gotev:uploadservice (3.x API), which no registry here serves: how the system
 * notification of an upload looks. A request with a config shows an ongoing notification titled
 * with it while uploading, then one telling the outcome.
 */
package net.gotev.uploadservice;

public class UploadNotificationConfig {

    String title = "Upload";
    boolean clearOnAction;

    /** Whether tapping the outcome notification dismisses it. */
    public UploadNotificationConfig setClearOnActionForAllStatuses(boolean clearOnAction) {
        this.clearOnAction = clearOnAction;
        return this;
    }

    /** The title of the notification, while uploading and after. */
    public UploadNotificationConfig setTitleForAllStatuses(String title) {
        this.title = title;
        return this;
    }
}
