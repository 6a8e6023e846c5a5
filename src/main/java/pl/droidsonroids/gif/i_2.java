/*
 * Static constants only: two two-element int arrays, one filled in a static block, and the ints 0
 * and 1.
 */
package pl.droidsonroids.gif;

public final class i_2 {
   public static final int[] a = new int[]{2130969114, 2130969176};
   public static final int c = 0;
   public static final int[] b;
   public static final int d = 1;

   static {
      b = new int[]{2130969111, 2130969346};
   }
}
