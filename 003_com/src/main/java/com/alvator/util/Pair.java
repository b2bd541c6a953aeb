package com.alvator.util;

/**
 * A typed pair of values.
 */
public class Pair<A, B>
   {
   public Pair(A first, B second)
      {
      this.first = first;
      this.second = second;
      }

   public final A first;
   public final B second;
   }
