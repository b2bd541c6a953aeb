package com.alvator.data2.datasource.composite

import java.util.{ArrayList, Collections}

import org.jdom2.Element
import org.junit.Assert._
import org.junit.Test

class DataStoreTest {
  /** A bare store from the registry has no name; it sorts before the named ones. */
  @Test def storesWithoutANameSortFirst() {
    val named = new DataStore(DataStore.TYPE_CSV)
    named.setName("out")
    val list = new ArrayList[DataStore]
    list.add(named); list.add(DataStoreRegistry.buildDataStore(new Element("holder").setAttribute("type", DataStore.TYPE_NONE)))
    Collections.sort(list)
    assertEquals("None CSV File", list.get(0).getType + " " + list.get(1).getType)
  }
}
