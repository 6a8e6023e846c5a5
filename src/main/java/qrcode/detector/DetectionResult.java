package qrcode.detector;

import com.google.zxing.ResultPoint;

/**
 *
 * A matched pattern index with its counts and two points that share the same y coordinate.
 * Results are equal when their indices are equal.
 *
 */
public final class DetectionResult  {

	private final int index;
	private final int[] counts;

	private final ResultPoint[] points;

	public DetectionResult(int index, int[] counts, int startCodewordX, int endCodewordX, int top) {
		this.index = index;
		// The array is stored as given, so later writes by the caller show through getCounts.
		this.counts = counts;
		this.points = new ResultPoint[]{
				new ResultPoint(startCodewordX, top),
				new ResultPoint(endCodewordX, top),
		};
	}

	/**
	 * @return an array of the two points associated with the detection
	 */
	public ResultPoint[] getPoints() {
		// Returns the internal array, and both points carry the y passed as top.
		return points;
	}

	public int[] getCounts() {
		return counts;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Equality and hash depend only on index. Counts and points are ignored, so two results for
	 * the same pattern found at different places are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DetectionResult)) {
			return false;
		}

		return index == ((DetectionResult) o).index;
	}

	@Override
	public int hashCode() {
		return index;
	}

   
}
