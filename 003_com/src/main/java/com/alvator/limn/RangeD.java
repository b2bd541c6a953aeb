/*
 * Keeps an interval of doubles that widens as values are added, and tests it against another
 * interval or a split value.
 */
package com.alvator.limn;

public class RangeD
{
  /**
   * Starts inverted (min above max), so the first add sets both ends to that value.
   */
  public RangeD() { min = Integer.MAX_VALUE; max = Integer.MIN_VALUE; }
  public RangeD(double _min, double _max) { min = _min; max = _max; }
  public RangeD(double _max) { min = 0; max = _max; }

  public void add(double value) {
     min = Math.min(min, value);
     max = Math.max(max, value);
     // Ends within 0.00001 of zero snap to exactly 0.0.
     if (Math.abs(min) < 0.00001) min = 0.0;
     if (Math.abs(max) < 0.00001) max = 0.0;
  }
  
  public boolean intersects(RangeD r) {
     // Comparisons are strict, so touching ranges such as {0->1} and {1->2} do not intersect.
     if (min < r.min) return(max > r.min);
     return(min < r.max);
   }

  // Used for recursive spatial subdivision
  // return 0 for a split, -1 & +1 if no split and which side
  public int partition(double value) {
    // For {2->5}, value 5 gives -1, value 2 gives 1, value 3 gives 0.
    if (max <= value) return(-1);
    if (min >= value) return(1);
    return(0);
  }

  public String toString() { return("{"+min+"->"+max+"}"); }

  public double min;
  public double max;
}
