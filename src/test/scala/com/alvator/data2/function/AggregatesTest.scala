/*
 * Runs the local function factory's aggregates over short value lists with nulls, checking the
 * result rules: ordering of strings and dates, sample variance, list separators and a zero-sum
 * percent range.
 */
package com.alvator.data2.function

import com.alvator.data2.DataType
import java.math.BigDecimal
import java.util.Date
import org.junit.Test
import org.junit.Assert._

/** The factory's aggregates over a small column with nulls, where a rule could go wrong. */
class AggregatesTest {
  val ff = new LocalFunctionFactory()

  /**
   * Feeds each value, nulls included, to a fresh function of the given type and name, then returns
   * its result.
   */
  def over(t: DataType, name: String, values: AnyRef*): AnyRef = {
    val fn = ff.getFunction(t, name)
    values.foreach(fn.update)
    fn.getResult
  }

  @Test def minAndMaxSkipNullsAndOrderStringsAndDates() {
    assertEquals("pear", over(DataType.STRING, "Max", null, "apple", "pear", null))
    assertEquals("apple", over(DataType.STRING, "Min", null, "pear", "apple"))
    assertEquals(new Date(5), over(DataType.DATE, "Min", null, new Date(9), new Date(5)))
  }

  @Test def varianceAndDeviationAreOfTheSampleForDoublesAndDecimals() {
    val d = Seq[AnyRef](null, Double.box(2), Double.box(4), Double.box(6))
    // Nulls are skipped: 2, 4 and 6 have mean 4 and squared deviations 4 + 0 + 4 = 8, and dividing
    // by n − 1 = 2 gives variance 4 and deviation 2.
    assertEquals(4.0, over(DataType.DOUBLE, "Variance", d: _*).asInstanceOf[Double], 1e-9)
    assertEquals(2.0, over(DataType.DOUBLE, "StandardDeviation", d: _*).asInstanceOf[Double], 1e-9)
    val b = Seq[AnyRef](null, new BigDecimal(2), new BigDecimal(4), new BigDecimal(6))
    assertEquals(0, new BigDecimal(4).compareTo(over(DataType.DECIMAL, "Variance", b: _*).asInstanceOf[BigDecimal]))
    assertEquals(0, new BigDecimal(2).compareTo(over(DataType.DECIMAL, "StandardDeviation", b: _*).asInstanceOf[BigDecimal]))
    // A single non-null value leaves n − 1 = 0, and the expected result is null.
    assertNull(over(DataType.DOUBLE, "Variance", null, Double.box(3)))
  }

  @Test def aListKeepsTheSeparatorsOfLeadingEmptyValues() {
    // Empty values still add their separators: "", "" and "c" give ",,c".
    assertEquals(",,c", over(DataType.STRING, "Comma Separated List", "", "", "c"))
  }

  @Test def aPercentOfARangeSummingToZeroIsNull() {
    for (name <- Seq("Percent", "Percent100")) {
      val fn = ff.getFunction(DataType.DECIMAL, name).asInstanceOf[RangedFunction]
      // The range sums to 1.50 + −1.50 = 0, so no percent of it can be taken; both Percent and
      // Percent100 must give null.
      fn.setRange(Array[AnyRef](new BigDecimal("1.50"), new BigDecimal("-1.50")))
      fn.update(new BigDecimal("1.50"))
      assertNull(name, fn.getResult)
    }
  }
}
