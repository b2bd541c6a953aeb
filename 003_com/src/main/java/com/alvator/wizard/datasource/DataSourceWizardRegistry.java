/*
 * Lazily builds two static catalogs for the data source wizard. The first is a sorted set of
 * DSType entries, each pairing a localized display name, a type string, an icon and an IDataSource
 * class. The second is a list of PageHolder entries wrapping wizard page classes. register and
 * getTypes fill the type set through buildTypes the first time either finds it null, and
 * getPageHolders does the same for the page list through buildPages. The two catalogs are built
 * independently, and nothing here links a type to its pages.
 */
package com.alvator.wizard.datasource;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.RawDataSource;
import com.alvator.data2.datasource.RefDataSource;
import com.alvator.data2.datasource.arff.ARFFDataSource;
import com.alvator.data2.datasource.binary.BinaryDataSource;
import com.alvator.data2.datasource.cache2.CacheDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.excel.ExcelDataSource;
import com.alvator.data2.datasource.filesystem.FileSystemDataSource;
import com.alvator.data2.datasource.google.spreadsheet.GoogleSpreadsheetDataSource;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.data2.datasource.ldap.LDAPDataSource;
import com.alvator.data2.datasource.object.ObjectDataSource;
import com.alvator.data2.datasource.olap4j.OLAPDataSource;
import com.alvator.data2.datasource.properties.PropertiesDataSource;
import com.alvator.data2.datasource.rnd.RndDataSource;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.data2.datasource.xbase.XBaseDataSource;
import com.alvator.data2.datasource.xml.XMLDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.PageHolder;
import com.alvator.wizard.datasource.arff.ARFFPage;
import com.alvator.wizard.datasource.arff.ARFFSchemaPage;
import com.alvator.wizard.datasource.binary.BinaryPage;
import com.alvator.wizard.datasource.binary.BinarySchemaPage;
import com.alvator.wizard.datasource.cache2.CachePage;
import com.alvator.wizard.datasource.cache2.CachePropertyPage;
import com.alvator.wizard.datasource.composite.CompositePage;
import com.alvator.wizard.datasource.excel.ExcelPage;
import com.alvator.wizard.datasource.excel.ExcelSchemaPage;
import com.alvator.wizard.datasource.filesystem.FileSystemPage;
import com.alvator.wizard.datasource.filesystem.UserPropertiesPage;
import com.alvator.wizard.datasource.googlespreadsheet.GoogleSpreadsheetPage;
import com.alvator.wizard.datasource.googlespreadsheet.GoogleSpreadsheetSchemaPage;
import com.alvator.wizard.datasource.jdbc.JDBCOptionsPage;
import com.alvator.wizard.datasource.jdbc.JDBCPage;
import com.alvator.wizard.datasource.jdbc.JDBCPropertiesPage;
import com.alvator.wizard.datasource.jdbc.JDBCSQLPage;
import com.alvator.wizard.datasource.jdbc.JDBCSchemaPage;
import com.alvator.wizard.datasource.ldap.LDAPDefinitionPage;
import com.alvator.wizard.datasource.ldap.LDAPPage;
import com.alvator.wizard.datasource.ldap.LDAPSecurityPage;
import com.alvator.wizard.datasource.object.JavaObjectPage;
import com.alvator.wizard.datasource.object.JavaObjectScriptPage;
import com.alvator.wizard.datasource.olap4j.OLAPMDXPage;
import com.alvator.wizard.datasource.olap4j.OLAPPage;
import com.alvator.wizard.datasource.olap4j.OLAPSchemaPage;
import com.alvator.wizard.datasource.properties.PropertiesPage;
import com.alvator.wizard.datasource.rnd.RandomPage;
import com.alvator.wizard.datasource.tabular.TabularPage;
import com.alvator.wizard.datasource.tabular.TabularValuesPage;
import com.alvator.wizard.datasource.text.TextFixedWidthPage;
import com.alvator.wizard.datasource.text.TextPage;
import com.alvator.wizard.datasource.text.TextRegExpPage;
import com.alvator.wizard.datasource.text.TextSeparatorPage;
import com.alvator.wizard.datasource.xbase.XBasePage;
import com.alvator.wizard.datasource.xbase.XBaseSchemaPage;
import com.alvator.wizard.datasource.xml.XMLPage;
import com.alvator.wizard.datasource.xml.XMLSchemaPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class DataSourceWizardRegistry {

    /**
     * Builds the built-in types before adding, so a type registered before the first getTypes call
     * is kept rather than lost to a later buildTypes that would replace the set. The set is a
     * TreeSet ordered by DSType.compareTo, so a type whose localized name equals an existing
     * entry's name is treated as a duplicate and is not added.
     */
    public static void register(DSType dsType) {
        // Without this check the first call would add to a null set; with it, register and
        // getTypes share one lazy initialization path.
        if (m_DataSources == null) {
            buildTypes();
        }
        m_DataSources.add(dsType);
    }

    /**
     * Returns a new array holding every registered type in ascending display-name order, the
     * iteration order of the TreeSet. Changing the array leaves the registry unchanged.
     */
    public static DSType[] getTypes() {
        if (m_DataSources == null) {
            buildTypes();
        }
        DSType[] ret = new DSType[m_DataSources.size()];
        m_DataSources.toArray(ret);
        return ret;
    }

    /**
     * The iterator walks the live ArrayList, so calling its remove method removes that holder from
     * the registry for later callers too.
     */
    public static Iterator<PageHolder> getPageHolders() {
        if (m_Pages == null) {
            buildPages();
        }
        return m_Pages.iterator();
    }

    /**
     * Fills the page list once, starting with the type-chooser page and then each data source's
     * pages grouped together. The ArrayList keeps this insertion order, and getPageHolders yields
     * pages in the same order. The method logs the build time in milliseconds.
     */
    private static void buildPages() {
        m_Log.info("Starting buildPages");
        // The start time is taken before any PageHolder is created, so the logged elapsed value
        // covers every constructor call below.
        long start = System.currentTimeMillis();
        m_Pages = new ArrayList<>();
        m_Pages.add(new PageHolder(ChooseDataSourceTypePage.class));
        m_Pages.add(new PageHolder(XMLPage.class));
        m_Pages.add(new PageHolder(XMLSchemaPage.class));
        m_Pages.add(new PageHolder(JDBCPage.class));
        m_Pages.add(new PageHolder(JDBCPropertiesPage.class));
        m_Pages.add(new PageHolder(JDBCSQLPage.class));
        m_Pages.add(new PageHolder(JDBCOptionsPage.class));
        m_Pages.add(new PageHolder(JDBCSchemaPage.class));
        m_Pages.add(new PageHolder(TextPage.class));
        m_Pages.add(new PageHolder(TextRegExpPage.class));
        m_Pages.add(new PageHolder(TextSeparatorPage.class));
        m_Pages.add(new PageHolder(TextFixedWidthPage.class));
        m_Pages.add(new PageHolder(CompositePage.class));
        m_Pages.add(new PageHolder(RefPage.class));
        m_Pages.add(new PageHolder(RefPropertyPage.class));
        m_Pages.add(new PageHolder(ExcelPage.class));
        m_Pages.add(new PageHolder(ExcelSchemaPage.class));
        m_Pages.add(new PageHolder(ClassPathPage.class));
        m_Pages.add(new PageHolder(PropertiesPage.class));
        m_Pages.add(new PageHolder(TabularPage.class));
        m_Pages.add(new PageHolder(TabularValuesPage.class));
        m_Pages.add(new PageHolder(FileSystemPage.class));
        m_Pages.add(new PageHolder(UserPropertiesPage.class));
        m_Pages.add(new PageHolder(LDAPPage.class));
        m_Pages.add(new PageHolder(LDAPSecurityPage.class));
        m_Pages.add(new PageHolder(LDAPDefinitionPage.class));
        m_Pages.add(new PageHolder(JavaObjectPage.class));
        m_Pages.add(new PageHolder(JavaObjectScriptPage.class));
        m_Pages.add(new PageHolder(ARFFPage.class));
        m_Pages.add(new PageHolder(ARFFSchemaPage.class));
        m_Pages.add(new PageHolder(RandomPage.class));
        m_Pages.add(new PageHolder(CachePage.class));
        m_Pages.add(new PageHolder(CachePropertyPage.class));
        m_Pages.add(new PageHolder(XBasePage.class));
        m_Pages.add(new PageHolder(XBaseSchemaPage.class));
        m_Pages.add(new PageHolder(BinaryPage.class));
        m_Pages.add(new PageHolder(BinarySchemaPage.class));
        m_Pages.add(new PageHolder(GoogleSpreadsheetPage.class));
        m_Pages.add(new PageHolder(GoogleSpreadsheetSchemaPage.class));
        m_Pages.add(new PageHolder(OLAPPage.class));
        m_Pages.add(new PageHolder(OLAPMDXPage.class));
        m_Pages.add(new PageHolder(OLAPSchemaPage.class));
        
        long stop = System.currentTimeMillis();
        m_Log.info("Pages loaded. Elapsed: " + (stop - start));
    }

    /**
     * The first DSType argument becomes the suffix of the localized name key, and the second is
     * stored unchanged as the type string. The two can differ: "Reference" is stored as "Ref",
     * "Tabular" as "Data", "Object" as "Java" and "Cache" as "Cache2". Because the TreeSet sorts
     * by localized name, the order of these add calls does not affect getTypes. Icons need not be
     * unique; ARFF reuses the Java icon and Cache reuses the reference icon.
     */
    private static void buildTypes() {
        m_DataSources = new TreeSet<>();
        m_DataSources.add(new DSType(
               "Binary", "Binary", DatasourceIcons.BINARY, BinaryDataSource.class));
        m_DataSources.add(new DSType(
               "JDBC", "JDBC", DatasourceIcons.JDBC, JDBCDataSource.class));
        m_DataSources.add(new DSType(
               "Text", "Text", DatasourceIcons.CSV, TextDataSource.class));
        m_DataSources.add(new DSType(
               "XML", "XML", DatasourceIcons.XML, XMLDataSource.class));
        m_DataSources.add(new DSType(
               "Composite", "Composite", DatasourceIcons.COMPOSITE,
               CompositeDataSource.class));
        m_DataSources.add(new DSType(
               "Reference", "Ref", DatasourceIcons.REFERENCE, RefDataSource.class));
        m_DataSources.add(new DSType(
               "Excel", "Excel", DatasourceIcons.EXCEL, ExcelDataSource.class));
        m_DataSources.add(new DSType(
               "Properties", "Properties", DatasourceIcons.PROPERTIES,
               PropertiesDataSource.class));
        m_DataSources.add(new DSType(
                "Tabular", "Data", DatasourceIcons.TABULAR, RawDataSource.class));
        m_DataSources.add(new DSType(
               "FileSystem", "FileSystem", DatasourceIcons.FILESYSTEM,
               FileSystemDataSource.class));
        m_DataSources.add(new DSType(
               "LDAP", "LDAP", DatasourceIcons.LDAP, LDAPDataSource.class));
        m_DataSources.add(new DSType(
               "Object", "Java", DatasourceIcons.JAVA, ObjectDataSource.class));
        m_DataSources.add(new DSType(
               "ARFF", "ARFF", DatasourceIcons.JAVA, ARFFDataSource.class));
        m_DataSources.add(new DSType(
               "Random", "Random", DatasourceIcons.RANDOM, RndDataSource.class));
        m_DataSources.add(new DSType(
                "Cache", "Cache2", DatasourceIcons.REFERENCE, CacheDataSource.class));
        m_DataSources.add(new DSType(
                "XBase", "XBase", DatasourceIcons.XBASE, XBaseDataSource.class));

        // Boolean.parseBoolean is true only for "true" in any letter case. When the property is
        // absent, the "false" default leaves the Google Spreadsheet type out. buildTypes runs once
        // per class load, so the property is read only on the first register or getTypes call, and
        // a later change has no effect.
        boolean isEnabled = Boolean.parseBoolean(System.getProperty("elx.enable.data.google", "false"));
        if (isEnabled) {
            m_DataSources.add(new DSType(
                    "GoogleSpreadsheet", "GoogleSpreadsheet", DatasourceIcons.TABULAR, GoogleSpreadsheetDataSource.class));
        }
        m_DataSources.add(new DSType(
               "OLAP4J", "OLAP4J", DatasourceIcons.TABULAR, OLAPDataSource.class));
    }

    /**
     * Null until the first register or getTypes call. The set's comparator, DSType.compareTo,
     * defines both the order and which entries count as duplicates.
     */
    private static Set<DSType> m_DataSources;
    /**
     * Null until the first getPageHolders call, and never rebuilt after that.
     */
    private static List<PageHolder> m_Pages;

    private static final Logger m_Log = Logger.getLogger(DataSourceWizardRegistry.class);
    
    /**
     * Describes one selectable data source type. It has no setters, so a type's name, type string,
     * icon and class are fixed once it is constructed.
     */
    public static class DSType implements Comparable<DSType> {
        public DSType(String name, String type, Icon icon, Class<? extends IDataSource> c) {
            // The name is looked up once, at construction, so it stays in the language that was
            // active then. For example, name "Binary" resolves the key "DSType.Binary".
            m_Name = I18N.ENSEMBLE.getString("DSType." + name);
            m_Type = type;
            m_Icon = icon;
            m_DSClass = c;
        }
        @Override
        public int compareTo(DSType o) {
            // String.compareTo compares UTF-16 code units, so the order is case-sensitive and
            // uppercase letters sort before lowercase. Two types with equal localized names
            // compare as 0 and cannot both be in the registry set.
            return m_Name.compareTo(o.m_Name);
        }

        public String getName() {
            return m_Name;
        }

        public String getType() {
            return m_Type;
        }

        public Icon getIcon() {
            return m_Icon;
        }

        public Class<? extends IDataSource> getDSClass() {
            return m_DSClass;
        }

        private String m_Name;
        private String m_Type;
        private Icon m_Icon;
        private Class<? extends IDataSource> m_DSClass;
    }
}
