/*
 * Passes a segment's id, title and int position.
 */
package callbacks;

public interface SegmentClickListener {
    void onMoreDetailListener(String id, String title, int segmentPosition);
}
