package com.alvator.opc.xls

import com.alvator.opc.xls.style.Format
import org.junit.Test
import org.junit.Assert._

class StylesTest {
  @Test def aBuiltInFormatIdKeepsItsNumberAndCustomFormatsStillStartAt164() {
    val styles = new Styles
    assertEquals(14, styles.getFormatIndex(new Format("14")))
    assertEquals(164, styles.getFormatIndex(new Format("0.00")))
    assertEquals(165, styles.getFormatIndex(new Format("#,##0.000")))
    assertEquals(164, styles.getFormatIndex(new Format("0.00")))
  }
}
