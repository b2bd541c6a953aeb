package com.alvator.i18n

import com.alvator.data2.datasource.composite.DataStoreRegistry
import com.alvator.ensemble.I18N
import com.alvator.ensemble.canvas.{ConcatGO, ParametersGO}
import com.alvator.wizard.datasource.DataSourceWizardRegistry
import org.junit.Test
import org.junit.Assert._

class DynamicKeysTest {
  @Test def keysBuiltFromRegisteredNamesAndIdsAreInTheEnsembleBundle() {
    // ValuePanel reads "FieldType." + each of its types in its static initialiser.
    Class.forName("com.alvator.wizard.datasource.rnd.ValuePanel")
    for (id <- DataStoreRegistry.getNames)
      assertNotNull(I18N.ENSEMBLE.getString("DataStore.Type." + id.replace(' ', '_')))
    assertTrue(DataSourceWizardRegistry.getTypes.nonEmpty)
    // each input and output label is "Composite.label." + its id
    assertEquals("params", new ParametersGO().getIn("params").getLabel)
    assertEquals("all", new ConcatGO().getIn(ConcatGO.IN_NAME).getLabel)
  }
}
