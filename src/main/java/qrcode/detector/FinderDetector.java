/*
 * Holds per-instance scratch arrays for a one-dimensional reader, plus static helpers that adjust
 * a four-count run, test its proportions and match it against a table of patterns. Subclasses
 * reach the arrays only through the getters, which return the same array objects on every call, so
 * values written during one scan stay until they are overwritten.
 */
package qrcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

/**
 * Base for readers that compare measured bar/space widths with a set of finder patterns.
 */
public abstract class FinderDetector extends OneDReader {
	private final int[] stateCounts;
	private final int[] histogram;
	private final float[] stateAverages;
	private final float[] stateMeans;
	private final int[] lastIndices;
	private final int[] bestCounts;

	protected FinderDetector() {
		stateCounts = new int[4];
		histogram = new int[8];
		stateAverages = new float[4];
		stateMeans = new float[4];
		// lastIndices and bestCounts are half the histogram length, so with eight histogram slots
		// they each get four.
		lastIndices = new int[histogram.length / 2];
		bestCounts = new int[histogram.length / 2];
	}

	/**
	 * Decrements the count whose fudge value is smallest, and keeps the earliest index on ties.
	 * Example: fudge {0.3, -0.2, 0.1, -0.2} picks index 1. The loop runs to stateCounts.length, so
	 * fudge must be at least that long.
	 */
	protected static void decrementMin(int[] stateCounts, float[] fudge) {
		int min = 0;
		float fudgeMin = fudge[0];
		for (int i = 1; i < stateCounts.length; ++i) {
			float fudgei = fudge[i];
			if (fudgei < fudgeMin) {
				fudgeMin = fudgei;
				min = i;
			}
		}
		--stateCounts[min];
	}

	/**
	 * Mirrors decrementMin: it increments the count with the largest fudge value, keeping the
	 * earliest index on ties.
	 */
	protected static void incrementMax(int[] stateCounts, float[] fudge) {
		int max = 0;
		float fudgeMax = fudge[0];
		for (int i = 1; i < stateCounts.length; ++i) {
			float fudgei = fudge[i];
			if (fudgei > fudgeMax) {
				fudgeMax = fudgei;
				max = i;
			}
		}
		++stateCounts[max];
	}

	protected static boolean isFinderRatio(int[] stateCounts) {
		int stateCountsTotal = stateCounts[0] + stateCounts[1] + stateCounts[2] + stateCounts[3];
		
		// Only the first four counts enter the ratio. With a zero total the ratio is NaN, so both
		// comparisons fail and the method returns false.
		float centralRatio = (float) (stateCounts[0] + stateCounts[1])/ stateCountsTotal;
		
		// The first two counts must make up between 19/24 and 25/28 of the total.
		if (!(centralRatio >= 0.7916667f && centralRatio <= 0.89285713f)) {
			return false;
		}

		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int v : stateCounts) {
			if (v > max) {
				max = v;
			}
			if (v < min) {
				min = v;
			}
		}
		
		// Also rejects runs whose widest count is ten or more times the narrowest. Example:
		// {5,4,1,1} gives 9/11 ≈ 0.82 and 5 < 10, so it passes.
		return max < (10 * min);
	}

	protected static int findBestMatch(int[] counts, int[][] matchPatterns) throws NotFoundException {
		
		for (int row = 0; row < matchPatterns.length; row++) {
			// OneDReader.patternMatchVariance gives up on a row as soon as any single element
			// strays more than 0.45. The first row under 0.2 is returned, which may not be the
			// lowest.
			float v = patternMatchVariance(counts, matchPatterns[row], 0.45f);
			if (v < 0.2f) {
				return row;
			}
		}
		// Reached when no row matches, and also when the table is empty.
		throw  NotFoundException.getNotFoundInstance();
	}

	protected final int[] getHistogram() {
		return histogram;
	}

	protected final int[] getStateCounts() {
		return stateCounts;
	}

	protected final int[] getBestCounts() {
		return bestCounts;
	}

	protected final float[] getStateMeans() {
		return stateMeans;
	}

	protected final int[] getLastIndices() {
		return lastIndices;
	}

	protected final float[] getStateAverages() {
		return stateAverages;
	}

}
