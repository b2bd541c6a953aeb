package com.alvator.data2.datasource

import com.alvator.data2.{DataRecord, DefaultPushContext, NullDataListener}
import org.junit.Assert._
import org.junit.Test

class NumericDataSourceTest {
  /** A zero step never reaches a greater end; the listener stops the loop after 1000 records. */
  @Test def aZeroStepUpToAGreaterEndIsRefused() {
    var n = 0
    try {
      new NumericDataSource(0, 10, 0).pushTo(new DefaultPushContext(), new NullDataListener {
        override def processRecord(r: DataRecord) = { n += 1; n < 1000 }
      })
      fail("pushed " + n + " records")
    } catch { case _: IllegalArgumentException => }
    assertEquals(0, n)
  }
}
