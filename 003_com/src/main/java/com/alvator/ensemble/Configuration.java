/*
 * Maps the type names used for data source definitions to their implementing classes in
 * DataSourceDefinition's registry, after initialising logging. Constructing it does both steps.
 * The registration method is static, so it can also be called without an instance. CommandLine
 * builds one purely for these side effects.
 */
package com.alvator.ensemble;

import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.RawDataDefinition;
import com.alvator.data2.datasource.RefDefinition;
import com.alvator.data2.datasource.arff.ARFFDefinition;
import com.alvator.data2.datasource.binary.BinaryDefinition;
import com.alvator.data2.datasource.cache.CacheDefinition;
import com.alvator.data2.datasource.composite.CompositeDefinition;
import com.alvator.data2.datasource.composite.InputDefinition;
import com.alvator.data2.datasource.composite.OutputDefinition;
import com.alvator.data2.datasource.composite.SubFlowDefinition;
import com.alvator.data2.datasource.concat.ConcatDefinition;
import com.alvator.data2.datasource.derivative.DerivativeDefinition;
import com.alvator.data2.datasource.discard.DiscardDefinition;
import com.alvator.data2.datasource.excel.ExcelDefinition;
import com.alvator.data2.datasource.extract.ExtractDefinition;
import com.alvator.data2.datasource.filesystem.FileSystemDefinition;
import com.alvator.data2.datasource.filter.FilteredDefinition;
import com.alvator.data2.datasource.google.spreadsheet.GoogleSpeadsheetDefinition;
import com.alvator.data2.datasource.jdbc.JDBCDefinition;
import com.alvator.data2.datasource.ldap.LDAPDefinition;
import com.alvator.data2.datasource.object.ObjectDefinition;
import com.alvator.data2.datasource.olap4j.OLAPDefinition;
import com.alvator.data2.datasource.parameters.ParameterDefinition;
import com.alvator.data2.datasource.processor.ProcessorDefinition;
import com.alvator.data2.datasource.properties.PropertiesDefinition;
import com.alvator.data2.datasource.rnd.RndDefinition;
import com.alvator.data2.datasource.text.TextDefinition;
import com.alvator.data2.datasource.xbase.XBaseDefinition;
import com.alvator.data2.datasource.xml.XMLDefinition;
import com.alvator.data2.grouping.GroupDSDefinition;
import com.alvator.data2.olap.CubeDefinition;
import com.alvator.util.Logging;

public class Configuration
{
    public Configuration()
    {
        // Logging is set up before any definition is registered.
        Logging.initLogger();

        registerDataSourceDefinitions();
    }

    public static void registerDataSourceDefinitions()
    {
        // Each call pairs a type name with its definition class. The name string is the key used
        // for registration.
        registerDefinition("Binary", BinaryDefinition.class);
        registerDefinition("Cube", CubeDefinition.class);
        registerDefinition("Data", RawDataDefinition.class);
        registerDefinition("Derivative", DerivativeDefinition.class);
        registerDefinition("Group", GroupDSDefinition.class);
        registerDefinition("GoogleSpreadsheet", GoogleSpeadsheetDefinition.class);
        registerDefinition("Java", ObjectDefinition.class);
        registerDefinition("JDBC", JDBCDefinition.class);
        registerDefinition("LDAP", LDAPDefinition.class);
        registerDefinition("Ref", RefDefinition.class);
        registerDefinition("Text", TextDefinition.class);
        registerDefinition("XML", XMLDefinition.class);

        registerDefinition("Composite", CompositeDefinition.class);
        registerDefinition("Filter", FilteredDefinition.class);
        registerDefinition("Discard", DiscardDefinition.class);
        registerDefinition("Cache", CacheDefinition.class);
        registerDefinition("Excel", ExcelDefinition.class);
        registerDefinition("Concat", ConcatDefinition.class);
        registerDefinition("Properties", PropertiesDefinition.class);
        registerDefinition("ParameterSupplier", ParameterDefinition.class);
        registerDefinition("SubFlow", SubFlowDefinition.class);
        registerDefinition("Output", OutputDefinition.class);
        registerDefinition("Input", InputDefinition.class);
        registerDefinition("FileSystem", FileSystemDefinition.class);
        registerDefinition("Processor", ProcessorDefinition.class);
        registerDefinition("Extract", ExtractDefinition.class);

        registerDefinition("ARFF", ARFFDefinition.class);
        registerDefinition("Random", RndDefinition.class);
        // A second, distinct CacheDefinition from the cache2 package goes under "Cache2". It is
        // fully qualified because the plain name already refers to the imported cache class
        // registered as "Cache".
        registerDefinition("Cache2", com.alvator.data2.datasource.cache2.CacheDefinition.class);

        registerDefinition("XBase", XBaseDefinition.class);

        // This type name comes from OLAPDefinition itself rather than a literal.
        registerDefinition(OLAPDefinition.OLAPTYPE(), OLAPDefinition.class);
    }

    /**
     * Every registration in this class passes through this wrapper to
     * DataSourceDefinition.registerDefinition.
     */
    private static void registerDefinition(String name, Class<? extends DataSourceDefinition> cls)
    {
        DataSourceDefinition.registerDefinition(name, cls);
    }
}
