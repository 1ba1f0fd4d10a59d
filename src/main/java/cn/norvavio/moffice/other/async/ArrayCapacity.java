/*
 * Returns a larger array capacity by adding a quarter of the current size, or at least five, so 0
 * gives 5 and 40 gives 50.
 */
package cn.norvavio.moffice.other.async;

public class ArrayCapacity {

	public static int growCapacity(int currentCapacity) {
		return Math.max(5, currentCapacity >> 2) + currentCapacity;
	}
}
