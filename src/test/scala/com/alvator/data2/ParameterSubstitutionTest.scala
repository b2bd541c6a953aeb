/*
 * Checks the substitution done by DefaultPushContext and a lookup list read from a data source.
 */
package com.alvator.data2

import com.alvator.arch.Elixir
import com.alvator.data2.output.OutputStoresTest
import org.junit.Test
import org.junit.Assert._

class ParameterSubstitutionTest {
  @Test def aPushContextFillsDefaultsDependentNamesScriptsAndLookupChoices() {
    val cxt = new DefaultPushContext()
    cxt.setParameter("city", "Oslo")
    // region has no value and takes its default, East; city is keyed by its own name; and the =
    // form runs a script whose result is NZ.
    assertEquals("East/Oslo/NZ", cxt.substitute("${region#String#East}/${city<region>}/${='nz'.toUpperCase()}"))
    // The manager resolves only the id /Sales.ds and returns null for any other id.
    Elixir.registerInstance(classOf[DataSourceManager], new DataSourceManager {
      def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
        if (id == "/Sales.ds") OutputStoresTest.table() else null
    })
    val choices = ParameterUtil.lookupChoices(null, ParameterUtil.getLookup("lookup(/Sales.ds,Name)"))
    // [last] picks the final choice from the Name column.
    assertEquals("pear", ParameterUtil.getValue("[last]", choices))
  }
}
