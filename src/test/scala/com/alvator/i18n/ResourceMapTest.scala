package com.alvator.i18n

import java.util.ListResourceBundle
import javax.swing.{JLabel, JPanel}
import org.junit.Test
import org.junit.Assert._

class Page { var title: String = null; def setTitle(t: String) { title = t } }

class ResourceMapTest {
  private def bundle(kv: (String, String)*) = new ListResourceBundle {
    def getContents = kv.map { case (k, v) => Array[AnyRef](k, v) }.toArray
  }

  @Test def objectsAndNamedComponentsGetTheirTextFromTheMapOrItsParent() {
    val parent = new ResourceMap(null, bundle("P.title" -> "from parent"))
    val map = new ResourceMap(parent, bundle("W.name.text" -> "Name:"))
    val page = new Page
    map.injectObject(null, page, "P")
    assertEquals("from parent", page.title)
    val panel = new JPanel; val inner = new JPanel; val label = new JLabel
    label.setName("name"); inner.add(label); panel.add(inner)
    map.injectComponents("W.", panel)
    assertEquals("Name:", label.getText)
  }
}
