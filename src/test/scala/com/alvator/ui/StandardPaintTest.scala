/*
 * Checks that StandardPaint's fill textures load from resources. When the resource bytes are not
 * an image, building a textured paint throws IOException rather than failing in some other way.
 */
package com.alvator.ui

import java.io.{ByteArrayInputStream, IOException, InputStream}
import java.lang.reflect.InvocationTargetException
import org.junit.Test
import org.junit.Assert._

class StandardPaintTest {
  @Test def anUnreadableFillImageIsAnIOExceptionSoThePaintFallsBackToWhite() {
    StandardPaint.getPaints // initialised with the real fill images first
    val t = Thread.currentThread
    val old = t.getContextClassLoader
    // Every resource requested from this loader yields the same non-image bytes.
    t.setContextClassLoader(new ClassLoader(old) {
      override def getResourceAsStream(n: String): InputStream = new ByteArrayInputStream("not an image".getBytes)
    })
    try {
      // buildTexturedPaint is reached by reflection; invoking it with a null receiver means it is
      // static.
      val m = classOf[StandardPaint].getDeclaredMethod("buildTexturedPaint", classOf[String])
      m.setAccessible(true)
      // The IOException arrives wrapped in InvocationTargetException, as any exception from a
      // reflectively called method does.
      try { m.invoke(null, "diag.png"); fail() }
      catch { case e: InvocationTargetException => assertTrue(e.getCause.isInstanceOf[IOException]) }
    } finally t.setContextClassLoader(old)
  }

  @Test def theFillPatternsLoadAsTextures() {
    assertTrue(StandardPaint.lookup("diag").asInstanceOf[StandardPaint].getIcon ne StandardPaint.EMPTY_IMAGE)
  }
}
