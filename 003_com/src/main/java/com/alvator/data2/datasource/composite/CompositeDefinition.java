/*
 * Reads and writes the XML form of a composite data source. Reading checks for a ds:datasource
 * element and fills a new CompositeDataSource with name, description, schema, security and the
 * optional script. It then loads the graph into a CompositeDiagram and lets DSBuilder derive the
 * GO mappings from it. Documents without a version attribute have their cube GOs migrated
 * afterwards. Writing emits the same parts and stamps CURRENT_VERSION, so a saved document is not
 * migrated again when it is reloaded.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.INestedDiagramHolder;
import com.alvator.canvas.xml.XmlUtil;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.ds.DSBuilder;
import org.jdom2.Element;
import org.jdom2.Namespace;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompositeDefinition extends DataSourceDefinition {

    public static final String COMPOSITE = "composite";
    public static final String VERSION = "version";
    public static final String RESULT = "result";
    public static final String GRAPH = "graph";
    public static final String SCRIPT = "script";
    public static final String CURRENT_VERSION = "2";

    @Override
    public IDataSource getDataSource(final DataSourceManager dsm, final Element e) throws DataException {
        // The namespace is compared by URI, so any prefix matches.
        if (!"datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace())) {
            throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
        }
        final String name = e.getAttributeValue("name");
        final String desc = e.getAttributeValue("description");
        final String version = e.getAttributeValue("version");
        DataSchema schema = null;
        final Element schemaElement = e.getChild("schema", NS_DATASOURCE);
        if (schemaElement != null) {
            schema = loadSchema(schemaElement);
        }
        // setName and setDescription mark the fresh source dirty whenever they receive non-null
        // values, since its fields start out null.
        final CompositeDataSource ds = new CompositeDataSource();
        ds.setName(name);
        ds.setDescription(desc);
        ds.setSchema(schema);
        ds.setSecurity(loadSecurity(e));

        // The script is read only from inside the composite child, matching where setDataSource
        // writes it.
        final Element composite = e.getChild(COMPOSITE, NS_DATASOURCE);
        if (composite != null) {
            final Element script = composite.getChild(SCRIPT, NS_DATASOURCE);
            if (script != null) {
                ds.setJavaScript(script.getText());
            }
        }

        // The graph is looked up as a child in no namespace, unlike the other children; migration
        // runs only once the diagram is loaded, because it walks that diagram.
        final Element graph = e.getChild(GRAPH);
        if (graph != null) {
            processGraph(ds, graph);
            fixVersion(ds, version);
        }
        return ds;
    }

    private void processGraph(final CompositeDataSource ds, final Element graph) throws DataException {
        try {
            final Map<String, String> aliases = new HashMap<String, String>();
            // The alias makes the loader create a CompositeDiagram where the XML names the generic
            // Diagram class, and the cast on the next line relies on that.
            aliases.put("com.alvator.canvas.corego.Diagram", "com.alvator.ensemble.canvas.CompositeDiagram");
            final CompositeDiagram diagram = (CompositeDiagram) XmlUtil.loadDiagramFromJDOM(graph, aliases);
            // Diagram and source are linked in both directions before DSBuilder runs on the
            // source.
            diagram.setDataSource(ds);
            ds.setDiagram(diagram);
            new DSBuilder(ds);
        } catch (IOException ex) {
            throw new DataException("Can't load graph data : " + ex, ex);
        }
    }

    private void fixVersion(final CompositeDataSource ds, final String version) {
        // Any version value, not only CURRENT_VERSION, skips migration; only an absent attribute
        // triggers it.
        if (version == null) {
            final CompositeDiagram diagram = ds.getDiagram();
            List<GO> list = diagram.getChildGOs();
            Iterator<GO> iter = list.iterator();
            while (iter.hasNext()) {
                GO go = iter.next();
                migrate12(go);
            }
        }
    }

    /**
     * Recurses through nested diagrams so cube GOs at any depth are migrated.
     */
    private void migrate12(final Diagram diagram) {
        List<GO> list = diagram.getChildGOs();
        Iterator<GO> iter = list.iterator();
        while (iter.hasNext()) {
            GO go = iter.next();
            migrate12(go);
        }
    }

    private void migrate12(final GO go) {
        // Because of the else-if, a GO that holds a nested diagram is only descended into and
        // never treated as a cube.
        if (go instanceof INestedDiagramHolder) {
            migrate12(((INestedDiagramHolder) go).getNestedDiagram());
        } else if (go instanceof CubeGO) {
            CubeGO cgo = (CubeGO) go;
            // Migrated cubes drop row totals and keep column totals, and the per-field flags below
            // record the same choice for each field.
            cgo.setKeepRowTotals(false);
            cgo.setKeepColumnTotals(true);
            String rows = go.getUserProperty("Cube_Row");
            if (StringUtil.notEmpty(rows)) {
                // One flag per comma-separated field name: "a,b,c" gives three "No" entries, which
                // are passed to concat with '#'. split drops trailing empty names, so "a,b," gives
                // only two.
                String[] names = rows.split(",");
                String[] showTotals = new String[names.length];
                for (int i = 0; i < showTotals.length; i++) {
                    showTotals[i] = "No";
                }
                cgo.setUserProperty("Cube_Row_ShowTotals", StringUtil
                        .concat(showTotals, '#'));
            }
            String cols = go.getUserProperty("Cube_Column");
            if (StringUtil.notEmpty(cols)) {
                String[] names = cols.split(",");
                String[] showTotals = new String[names.length];
                for (int i = 0; i < showTotals.length; i++) {
                    showTotals[i] = "Yes";
                }
                cgo.setUserProperty("Cube_Column_ShowTotals", StringUtil
                        .concat(showTotals, '#'));
            }
        }
    }

    @Override
    public Element setDataSource(final IDataSource ds) throws DataException {
        if (!(ds instanceof CompositeDataSource)) {
            throw new IllegalArgumentException("Not a CompositeDataSource");
        }
        final CompositeDataSource src = (CompositeDataSource) ds;
        final Element datasource = defineDataSource(src);
        datasource.setAttribute(CompositeDefinition.VERSION, CompositeDefinition.CURRENT_VERSION);

        final DataSchema schema = src.getSchema();
        if (schema != null) {
            saveSchema(schema, datasource);
        }

        saveSecurity(src.getSecurity(), datasource);

        final Diagram diagram = src.getDiagram();
        // The composite and graph elements are written only when a diagram is attached.
        if (diagram != null) {
            final Element comp = new Element(COMPOSITE, NS_DATASOURCE);
            final String script = src.getJavaScript();
            // A null script writes no script element, but the composite element is still added;
            // xml:space="preserve" tells XML processors to keep the script's whitespace.
            if (script != null) {
                final Element e = new Element(SCRIPT, NS_DATASOURCE);
                e.setAttribute("space", "preserve", Namespace.XML_NAMESPACE);
                e.setText(script);
                comp.addContent(e);
            }
            datasource.addContent(comp);
            final Element graph = XmlUtil.saveDiagramToJDOM(diagram);
            datasource.addContent(graph);
        }
        return datasource;
    }

}
