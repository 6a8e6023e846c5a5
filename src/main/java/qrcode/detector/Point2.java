package qrcode.detector;

/**
 * An immutable pair of int values.
 */
public class Point2 {

	private final int x;
	private final int y;

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getY() {
		return y;
	}

	public final int getX() {
		return x;
	}


	/**
	 * Determines if this point is equal to another point.
	 *
	 * @param other point to compare this to
	 * @return true if points are at same position
	 */
	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof Point2)) {
			return false;
		}
		Point2 otherPoint = (Point2) other;
		return x == otherPoint.x && y == otherPoint.y;
	}

	@Override
	public final int hashCode() {
		// XOR keeps equal points on equal hashes. It also collides for swapped pairs such as (1,2)
		// and (2,1), and every point with x == y hashes to 0.
		return x ^ y;
	}

	@Override
	public final String toString() {
		// Prints as x(y), for example 3(4).
		return x + "(" + y + ')';
	}


}
