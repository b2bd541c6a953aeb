/*
 * Tests the barcode code against ZXing: the EAN-13, EAN-8, UPC-A and UPC-E strategies must give
 * the same module pattern as ZXing's writers once the margins are dropped, and a painted QR code
 * bean must decode back to its text with ZXing's reader. It also counts the bars painted by the
 * RM4SCC bean, checks that RM4SCC treats lower case like upper case, and checks that a cloned
 * BarcodeRegistry can be narrowed without changing the original. The paint helper renders a bean's
 * component onto an offscreen image.
 */
package com.alvator.barcode

import java.awt.Color
import java.awt.image.BufferedImage

import com.alvator.barcode.strategy.{EAN13, EAN8, UPCA, UPCE}
import com.alvator.barcode.fourstate.RM4SCC
import com.dragontechnology.barcode.EncodedBarcode
import com.google.zxing.{BinaryBitmap, RGBLuminanceSource}
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.{EAN13Writer, EAN8Writer, UPCEReader, UPCEWriter}
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Test
import org.junit.Assert._

class BarcodeTest {
  // the modules between the two margins
  private def modules(e: EncodedBarcode) =
    // Expands each element into width copies of its bar flag, so a bar element of width 3 gives
    // true, true, true, matching ZXing's boolean module array.
    e.getElements.drop(1).dropRight(1).flatMap(b => Array.fill(b.width.toInt)(b.bar))

  @Test def strategiesGiveTheStandardBarsWithCheckDigits() {
    // The strategies get the code without its final digit and true, while ZXing gets the full
    // code, so the computed check digits, 1 for the EAN-13 and 4 for the EAN-8, must match; UPC-A
    // is compared with the EAN-13 of the code with a leading 0.
    assertArrayEquals(new EAN13Writer().encode("4006381333931"), modules(new EAN13().encode("400638133393", true)))
    assertArrayEquals(new EAN8Writer().encode("96385074"), modules(new EAN8().encode("9638507", true)))
    assertArrayEquals(new EAN13Writer().encode("0036000291452"), modules(new UPCA().encode("03600029145", true)))
    val upcA = UPCEReader.convertUPCEtoUPCA("04252614")
    // UPC-E is encoded from the first 11 digits of its UPC-A expansion, so its check digit is
    // computed again.
    assertArrayEquals(new UPCEWriter().encode("04252614"), modules(new UPCE().encode(upcA.substring(0, 11), true)))
  }

  private def paint(bean: IBarcodeBean, w: Int, h: Int) = {
    val c = bean.getComponent
    c.setSize(w, h); c.setBackground(Color.WHITE)
    val img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics(); c.paint(g); g.dispose()
    img
  }

  @Test def qrCodeBeanPaintsAReadableCode() {
    val bean = new QRCodeBean
    bean.setCode("https://localhost/report?id=42")
    val img = paint(bean, 200, 200)
    // Packs the pixels row by row into one int array for ZXing's luminance source.
    val px = img.getRGB(0, 0, 200, 200, null, 0, 200)
    val result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, px))))
    assertEquals("https://localhost/report?id=42", result.getText)
  }

  /**
   * Passes as long as painting onto a 10 by 10 component throws nothing.
   */
  @Test def qrCodeBeanPaintsOnAComponentSmallerThanTheCode() {
    val bean = new QRCodeBean
    bean.setCode("https://localhost/report?id=42")
    paint(bean, 10, 10)
  }

  @Test def rm4sccBeanDrawsOneBarPerElement() {
    val bean = new BarcodeBean
    bean.setCode("SN34RD1A")
    val img = paint(bean, 200, 40)
    // One row at mid-height, true where the pixel is black.
    val row = (0 until 200).map(x => (img.getRGB(x, 20) & 0xffffff) == 0)
    // A bar starts at a dark pixel that follows a light one or sits at the row's edge, so counting
    // starts counts bars.
    val bars = row.indices.count(x => row(x) && (x == 0 || !row(x - 1)))
    assertEquals(RM4SCC.getCode("SN34RD1A").size, bars)
    // Eight characters of 4 bars each, plus RM4SCC's 4-bar check character and its start and stop
    // bars: 38 in all.
    assertEquals(8 * 4 + 4 + 2, bars)
  }

  @Test def rm4sccEncodesLowercaseAsUppercase() {
    assertEquals(RM4SCC.getCode("SN34RD1A"), RM4SCC.getCode("sn34rd1a"))
  }

  @Test def registryReadsItsCategoriesAndFiltersACopy() {
    val reg = BarcodeRegistry.BARCODE_REGISTRY
    // Categories come back untyped, hence the cast before finding linear by name.
    val linear = reg.getCategories.toArray.map(_.asInstanceOf[com.alvator.arch.categorytype.Category]).find(_.getName == "linear").get
    assertEquals("Linear", linear.getLabel)
    assertEquals(4, reg.getTypes(linear).size)
    val copy = reg.clone.asInstanceOf[BarcodeRegistry]
    // Narrows the copy to EAN8 within linear and then to that single category; the last two
    // asserts show the original keeps 3 categories and 4 linear types.
    copy.retainType(linear, "EAN8")
    copy.retainCategory(linear)
    assertEquals(1, copy.getCategories.size)
    assertEquals("com.alvator.barcode.strategy.EAN8", copy.getTypes(linear).get(0).getName)
    assertEquals(3, reg.getCategories.size)
    assertEquals(4, reg.getTypes(linear).size)
  }
}
