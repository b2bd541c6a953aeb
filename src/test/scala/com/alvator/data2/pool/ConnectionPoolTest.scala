package com.alvator.data2.pool

import org.junit.Test
import org.junit.Assert._

class ConnectionPoolTest {
  @Test def changingAcquireSettingsMarksThePoolDirty() {
    val pool = new ConnectionPool()
    pool.setDirty(false)
    pool.setMinPoolSize(3)
    assertTrue(pool.isDirty)
  }
}
