/*
 * Callback carrying the new title and position when navigation changes.
 */
package listeners;

public interface NavigationListener {
    void changed(String title, int position);
}
