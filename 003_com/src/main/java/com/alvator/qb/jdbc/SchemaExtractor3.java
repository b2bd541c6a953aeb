/*
 * Fills a QBModel from metadata XML supplied by IDataAccess. load records the identifier quote
 * string, adds a QBTable for each listed table, and for each view when asked, skipping any already
 * in the model, then builds links. fillTable fetches one table's column metadata, creating
 * QBColumns and their attributes and queuing every ForeignKey found in m_FKeys. buildLinks turns
 * the queued keys into inferred links, so links come only from tables filled before a load.
 * fillTable needs the connector from setConnector or an earlier load.
 */
package com.alvator.qb.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataException;
import com.alvator.data2.TableIdentifier;
import com.alvator.data2.attributes.ForeignKey;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.ensemble.ds.IDataAccess;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.qb.model.QBColumn;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.model.QBTable;
import com.alvator.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This class uses table and column metadata returned from the JDBC layer, uses
 * that data to create QBTables and QBColumns, and builds all of the links
 * between all of the tables in a model based on column metadata.
 * 
 * @see QBModel
 */

public class SchemaExtractor3 {

    public SchemaExtractor3(QBModel model) {
        m_Model = model;
    }

    /**
     * Must be called before fillTable when load has not yet supplied a connector.
     */
    public void setConnector(JDBCConnector conn){
        m_Connector = conn;
    }
    
    public void load(JDBCConnector conn, boolean includeViews) throws DataException {
        m_Connector = conn;
        IDataAccess access = Elixir.get(IDataAccess.class );
        Document doc = access.getTableMetadata(m_Connector);
        Element root = doc.getRootElement();
        // Read from the root of the table metadata and stored on the model as given, null if
        // absent.
        m_Model.setQuoteString(root.getAttributeValue("identifier-quote-string"));
        buildTables(root);
        if (includeViews)
            buildViews(root);
        buildLinks();
    }

    public void fillTable(QBTable table) throws DataException {
        IDataAccess access = Elixir.get(IDataAccess.class );
        Document doc = access.getColumnMetadata(m_Connector, table.getCatalog(), 
                table.getSchema(), table.getName());
        Element root = doc.getRootElement();
        buildColumns(root, table);
    }

    private void buildTables(Element root) {

        List<Element> tables = root.getChildren("table" , Data2Constants.NS_DATASOURCE);
        for (Element table: tables) {
            TableIdentifier id = new TableIdentifier();
            id.type = "TABLE";
            id.catalog = table.getAttributeValue("catalog");
            id.schema = table.getAttributeValue("schema");
            id.table = table.getAttributeValue("name");
            // Skipping identifiers already present keeps repeated loads from duplicating tables.
            boolean exists = (m_Model.getTable(id) != null);
            if (!exists){
                // The new object is not kept here; only the constructor's effect on m_Model
                // remains.
                new QBTable(m_Model, id);
            }
        }
    }

    private void buildViews(Element root) {

        List<Element> tables = root.getChildren("view" , Data2Constants.NS_DATASOURCE);
        for (Element table: tables) {
            TableIdentifier id = new TableIdentifier();
            id.type = "VIEW";
            id.catalog = table.getAttributeValue("catalog");
            id.schema = table.getAttributeValue("schema");
            id.table = table.getAttributeValue("name");
            boolean exists = (m_Model.getTable(id) != null);
            if (!exists) {
                new QBTable(m_Model, id);
            }
        }
    }

    private void buildColumns(Element table, QBTable t) {
        // Columns are built only once per table; a later fillTable still fetches metadata but adds
        // nothing.
        if (!t.hasColumns()) {
            List<Element> columns = table.getChildren("column" , Data2Constants.NS_DATASOURCE);
            for (Element column: columns) {
                String columnName = column.getAttributeValue("name");
                // The type attribute must be present and numeric, otherwise Integer.parseInt
                // throws NumberFormatException.
                int columnType = Integer.parseInt(column.getAttributeValue("type"));
                QBColumn col = new QBColumn(t, columnName, columnType);
                t.addColumn(col);
                buildAttributes(column, col);
            }
        }
    }

    private void buildAttributes(Element column, QBColumn col) {
        List<Element> attrs = column.getChildren("attribute" , Data2Constants.NS_DATASOURCE);
        for (Element attr : attrs) {
            DataAttribute da = DataAttribute.newDataAttribute(attr);
            // Attributes that DataAttribute cannot build come back as null and are skipped.
            if (da != null) {
               col.addAttribute(da);
               if (da instanceof ForeignKey) {
                   // Each key is queued with the column that carries it, for buildLinks to resolve
                   // later.
                   m_FKeys.add(new Pair<ForeignKey, QBColumn>((ForeignKey) da, col));
               }
            } 
        }
    }
    
    /**
     * m_FKeys is not cleared, so each load walks every key queued so far.
     */
    private void buildLinks() {
        // the list also encodes the order in which the links are built
        for (Pair<ForeignKey, QBColumn> fk : m_FKeys) {
            QBTable pt = m_Model.getTable(fk.first.getTable());
            // Keys whose referenced table is not in the model produce no link.
            if (pt != null) {
                QBColumn pcol = pt.getColumn(fk.first.getColumn());
                QBColumn fcol = fk.second;
                // The referenced column is found only if that table's columns were filled, so a
                // key pointing at an unfilled table is skipped.
                if (pcol!= null) {
                    // The referenced column goes first and the column carrying the key second.
                    m_Model.addLink(QBLink.TYPE_INFERRED,pcol, fcol);
                }
            }
        }
    }
    
    private final QBModel m_Model;
    private JDBCConnector m_Connector;
    private final List<Pair<ForeignKey, QBColumn>> m_FKeys = new ArrayList<Pair<ForeignKey, QBColumn>>();

    public static Logger m_Log = Logger.getLogger ( SchemaExtractor3.class);
}
