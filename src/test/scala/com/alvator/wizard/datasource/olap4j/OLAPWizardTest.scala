package com.alvator.wizard.datasource.olap4j

import java.io.File
import java.nio.file.Files
import javax.swing.JTextArea

import com.alvator.arch.DesignerSession
import com.alvator.ensemble.ds.FlowNodesTest
import com.alvator.wizard.datasource.DataSourceWizardsTest
import org.junit.Assert._
import org.junit.Test

/**
 * An OLAP4J source made through the new data source wizard's OLAP pages (the schema inferred with
 * its button) over the olap4j stand-in's CSV cube, run by the command line in a composite into a
 * CSV store; a query naming a measure the cube lacks is reported when the schema is inferred.
 */
class OLAPWizardTest {
  @Test def anOLAPSourceFromTheWizardSumsTheCubePerMemberAndReportsAMissingMeasure() {
    val s = new DesignerSession
    s.write("sales.csv", "Region,Product,Qty,Amount\nEast,Apples,3,4.5\nWest,Pears,7,15.25\nEast,Plums,12,9.75\nNorth,Figs,2,8\nEast,Grapes,5,15.5\n".getBytes("UTF-8"))
    val t = new DataSourceWizardsTest
    def olap(name: String, measure: String) = t.walk(s, "OLAP4J", {
      case ("OLAP4J", c) =>
        t.text(c, "DSFirstPage.name", name); t.text(c, "driver", "com.alvator.olapcsv.CSVOlapDriver")
        t.text(c, "url", "jdbc:olapcsv:" + new File(s.root, "data/sales.csv"))
      case ("OLAPMDX", c) => t.find[JTextArea](c, "mdx-text").setText("SELECT {[Measures].[Qty], [Measures].[" + measure +
        "]} ON COLUMNS,\n [Region].[Region].Members ON ROWS\nFROM [sales]")
    })
    olap("Bad", "Price")
    assertTrue(s.errors.toString, s.errors.exists(_.contains("'[Measures].[Price]' not found in cube 'sales'")))
    s.errors.clear()
    olap("Sums", "Amount")
    assertEquals(Nil, s.errors.toList)

    val nodes = new FlowNodesTest
    val f = new nodes.Flow
    Files.copy(new File(s.root, "data/Sums.ds").toPath, new File(f.root, "Sums.ds").toPath)
    assertEquals("Region,Qty,Amount\nEast,20.0,29.75\nNorth,2.0,8.0\nWest,7.0,15.25\n", f.run(f.source("Sums")))
  }
}
