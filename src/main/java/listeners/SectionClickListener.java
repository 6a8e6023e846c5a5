/*
 * Callback receiving the position of a clicked item in a section.
 */
package listeners;

public interface SectionClickListener {
    void onItemClick(int position);
}
