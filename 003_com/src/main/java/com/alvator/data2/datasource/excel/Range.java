package com.alvator.data2.datasource.excel;

/**
 * A block of cells on one or more sheets, all bounds inclusive and zero based.
 */
public class Range
{
   public int left;
   public int top;
   public int right;
   public int bottom;

   public int firstSheet;
   public int lastSheet;

   public Range()
   {
   }

   public Range(int left, int top, int right, int bottom)
   {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   /**
    * A null range, or one whose bounds are reversed or negative, is not valid.
    */
   public static boolean isValid(Range range)
   {
      return range != null
         && range.left >= 0 && range.top >= 0
         && range.left <= range.right && range.top <= range.bottom
         && range.firstSheet >= 0 && range.firstSheet <= range.lastSheet;
   }
}
