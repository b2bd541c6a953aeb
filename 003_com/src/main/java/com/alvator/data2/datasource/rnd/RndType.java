/*
 * Strategy picked per column DataType to seed and advance auto-increments and draw values within a
 * range.
 */
package com.alvator.data2.datasource.rnd;

import com.alvator.data2.DataType;

import java.util.Random;

public interface RndType {
  Object initialValue();
  Object buildFromAuto(AutoInfo autoInfo);
  Object buildFromRange(Random random, Object first, Object last, DataType dataType, String firstString, String lastString);
}
