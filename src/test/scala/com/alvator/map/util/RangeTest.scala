package com.alvator.map.util

import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

class RangeTest {
  @Test def theContinuousLegendGetsTheSameTicksOnEveryPaint() {
    val range = new Range(0, 30, true)
    def labels = range.calculateContinuousPositions(null).asScala.map(_.label).toList
    val first = labels
    assertEquals(List("0.0", "5.0", "10.0", "15.0", "20.0", "25.0", "30.0"), first)
    assertEquals(first, labels)
  }

  @Test def theSpanStartsBelowAMinimumWhoseLeadingDigitIsFiveOrMore() {
    assertEquals(0.0, new Range(7, 87, false).getStartValue, 0.0)
  }
}
