/*
 * Converts between the XML form of a JDBC data source, a ds:datasource element holding schema and
 * jdbc children, and a JDBCDataSource object. getDataSource reads the element and picks one of
 * three connector kinds from the connection-type attribute. It then copies connection attributes,
 * properties, SQL, statement options, flags and in-parameters onto the new source. setDataSource
 * writes the same values back as a fresh element, using inherited helpers for schema, security and
 * attributes. Both directions share the name constants below, so they must change together.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.util.Iterator;

public class JDBCDefinition extends DataSourceDefinition implements JDBCConstants, Data2Constants
{
	/**
	 * Attribute and element names inside the jdbc element; renaming one changes the stored format
	 * that getDataSource and setDataSource both depend on.
	 */
	public static final String CONNECTION_TYPE = "connection-type";
	public static final String DRIVER = "driver";
	public static final String URL = "url";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String RESOURCE_NAME = "resource-name";

	public static final String MAX_ROWS = "max-rows";
	public static final String TIMEOUT = "timeout";
	public static final String FETCH_SIZE = "fetch-size";

	public static final String READ_ONLY = "read-only";
	public static final String AUTO_COMMIT = "auto-commit";

	public static final String CALLABLE_STATEMENT = "callable-statement";
	public static final String OUT_TYPE = "out-type";

	public static final String SQL = "sql";
	public static final String IN_PARAM = "in-param";
	
	public static final String VALUE = "value";
	public static final String CONNECTION_REUSE = "connection-reuse";
	public static final String CONNECTION_POOL = "connection-pool";
	public static final String CONNECTION_POOL_TIMEOUT = "connection-pool-timeout";
	public static final String QB = "qb";
	public static final String PROPERTY = "property";
	public static final String TEST_MODE = "test-mode";
	public static final String NULLS_TO_STRINGS = "nulls-to-strings";

	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException 
	{
		// Only a datasource element in the NS_DATASOURCE namespace is accepted; anything else is a
		// programming error, so it gets IllegalArgumentException rather than DataException.
		if (!"datasource".equals(e.getName()) || (!NS_DATASOURCE.equals(e.getNamespace()))) {
			throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
		}
		
		//
		// Get schema
		//
		String name = e.getAttributeValue("name");
		
		// Schema is mandatory and is parsed before the jdbc element is checked, so a bad schema is
		// reported even when jdbc is also missing.
		Element schemaElement = e.getChild("schema", NS_DATASOURCE);
		if (schemaElement == null) {
			throw new DataException("Can't load schema");
		}
		DataSchema schema = loadSchema(schemaElement);

		//
		// Get jdbc element
		//
		Element jdbc = e.getChild("jdbc", NS_DATASOURCE);
		if (jdbc == null) {
			throw new DataException("Can't load jdbc element");
		}
		
		// The sql child is required, while qb below is optional and reaches setQBXML as null when
		// absent.
		Element sql = jdbc.getChild("sql", NS_DATASOURCE);
		if (sql == null) {
			throw new DataException("Can't load jdbc/sql element");
		}

		// Unlike schema, jdbc and sql, qb is looked up with no namespace, so it is found only when
		// it sits in no namespace.
		Element qb = jdbc.getChild("qb");
		
		JDBCDataSource src = new JDBCDataSource(name, schema);
		
		src.setQBXML(qb);
		
		//
		// Set common attributes
		//
		src.setDescription(e.getAttributeValue("description"));
		src.setSecurity(loadSecurity(e));
		
		//
		// Set connection details
		//
		String connectionType = jdbc.getAttributeValue(CONNECTION_TYPE);
		// The match is exact and case-sensitive: only "JNDI" and "POOL" select those connectors,
		// and any other value, including a missing attribute, falls to a Driver connector.
		if ("JNDI".equals(connectionType)) {
			JDBCConnector.JNDI conn = new JDBCConnector.JNDI();
			// For JNDI the driver attribute carries the context factory; setDataSource writes it
			// back under the same name.
			conn.contextFactory = jdbc.getAttributeValue(DRIVER);
			conn.resourceName= jdbc.getAttributeValue(RESOURCE_NAME);
			conn.url = jdbc.getAttributeValue(URL);
			conn.user = jdbc.getAttributeValue(USERNAME);
			conn.pass = jdbc.getAttributeValue(PASSWORD);
			
			// Property children are read without a namespace, matching setDataSource, and each
			// name maps to the trimmed element text.
			for (Element p : jdbc.getChildren(PROPERTY))
			{
				String key = p.getAttributeValue("name");
				conn.properties.put(key, p.getText().trim());
			}
			
			src.setConnector(conn);
		}
		else if ("POOL".equals(connectionType)) {
			JDBCConnector.Pool conn = new JDBCConnector.Pool();
			conn.pool = jdbc.getAttributeValue(CONNECTION_POOL);
			// A missing or non-numeric timeout makes parseLong throw; the catch drops the error
			// and conn.timeout keeps its initial value.
			try {
				String value = jdbc.getAttributeValue(CONNECTION_POOL_TIMEOUT);
				conn.timeout = Long.parseLong(value);
			}
			catch (Exception ex) {}
			src.setConnector(conn);
		}
		else {
			JDBCConnector.Driver conn = new JDBCConnector.Driver();
			conn.driver = jdbc.getAttributeValue(DRIVER);
			conn.url = jdbc.getAttributeValue(URL);
			conn.user = jdbc.getAttributeValue(USERNAME);
			conn.pass = jdbc.getAttributeValue(PASSWORD);
			
			for (Element p : jdbc.getChildren(PROPERTY))
			{
				String key = p.getAttributeValue("name");
				conn.properties.put(key, p.getText().trim());
			}
			
			src.setConnector(conn);
		}
		
		//
		// Get SQL
		//

		src.setSQL(sql.getText().trim());

		// These options are stored as raw strings; JDBCProcessor.applyOptions substitutes and
		// parses them on each execution, so they may hold context placeholders.
		src.setMaxRows(jdbc.getAttributeValue(MAX_ROWS));
		src.setFetchSize(jdbc.getAttributeValue(FETCH_SIZE));
		src.setTimeout(jdbc.getAttributeValue(TIMEOUT));
		// As with the pool timeout, an absent or malformed connection-reuse value is ignored and
		// the keep-alive is left unchanged.
		try {
			src.setReuseKeepAlive(Long.parseLong(jdbc.getAttributeValue(CONNECTION_REUSE)));
		}
		catch (Exception ex) {}
		
		//
		// Set special features
		//

		src.setCallableStatement("Yes".equals(jdbc.getAttributeValue(CALLABLE_STATEMENT)));
		src.setOutTypeValue(jdbc.getAttributeValue(OUT_TYPE));
		// Only the exact string "Yes" turns a flag on; "yes", "true" or a missing attribute all
		// give false.
		src.setNullsToStrings("Yes".equals(jdbc.getAttributeValue(NULLS_TO_STRINGS)));

		//
		// Set jdbc capabilities
		//

		String ro = jdbc.getAttributeValue(READ_ONLY);
		// Read-only and auto-commit are set only when the attribute is non-empty, so an absent
		// attribute keeps the source's own default, while any present value other than "Yes" sets
		// false.
		if (StringUtil.notEmpty(ro)) {
			src.setReadOnly("Yes".equals(ro));
		}

		String ac = jdbc.getAttributeValue(AUTO_COMMIT);
		if (StringUtil.notEmpty(ac)) {
			src.setAutoCommit("Yes".equals(ac));
		}

		//
		// Set in-parameters (if any)
		//
		
		for (Iterator<Element> it = jdbc.getChildren(IN_PARAM, NS_DATASOURCE).iterator(); it.hasNext(); ) {
			Element inParam = it.next();
			
			String type = inParam.getAttributeValue("type");
			String value = inParam.getAttributeValue(VALUE);
			// An in-param lacking either type or value is skipped without warning; the rest keep
			// document order, which becomes their parameter index order in
			// JDBCProcessor.setInParameters.
			if (type != null && value != null) {
				src.addInParameter(new JDBCDataSource.InParameter(type, value));
			}
		}
		
		return src;
	}

	public Element setDataSource(IDataSource ds) {

		// Only JDBCDataSource instances can be written; other sources fail with
		// IllegalArgumentException.
		if (!(ds instanceof JDBCDataSource)) {
			throw new IllegalArgumentException("Not a JDBCDataSource");
		}
		JDBCDataSource src = (JDBCDataSource) ds;

		// Schema and security are added to the outer element before the jdbc child, so jdbc
		// follows them in the output.
		Element datasource = defineDataSource(src);

		//
		// Save schema...
		//
		saveSchema(src.getSchema(), datasource);
		
		//
		// Save security...
		//
		saveSecurity(src.getSecurity(), datasource);

		Element jdbc = new Element("jdbc", NS_DATASOURCE);
		JDBCConnector absconn = src.getConnector();
		// The branch relies on getIntType rather than instanceof, so the casts assume TYPE_JNDI
		// and TYPE_POOL always come from the JNDI and Pool classes; every other type is cast to
		// Driver.
		if (absconn.getIntType() == JDBCDataSource.TYPE_JNDI) {
			JDBCConnector.JNDI conn = (JDBCConnector.JNDI)absconn;
			setAttribute(jdbc, CONNECTION_TYPE, "JNDI");
			setAttribute(jdbc, DRIVER, conn.contextFactory);
			setAttribute(jdbc, URL, conn.url);
			setAttribute(jdbc, RESOURCE_NAME, conn.resourceName);
			setAttribute(jdbc, USERNAME, conn.user);
			setAttribute(jdbc, PASSWORD, conn.pass);
			// Property elements are created without a namespace so getDataSource finds them again
			// with getChildren(PROPERTY).
			for (Object key: conn.properties.keySet()) {
				Element p = new Element(PROPERTY);
				p.setAttribute("name", (String)key);
				p.setText((String)conn.properties.get(key));
				jdbc.addContent(p);
			}
		}
		else if (absconn.getIntType() == JDBCDataSource.TYPE_POOL) {
			JDBCConnector.Pool conn = (JDBCConnector.Pool)absconn;
			setAttribute(jdbc, CONNECTION_TYPE, "POOL");
			setAttribute(jdbc, CONNECTION_POOL, conn.pool);
			// The pool timeout is always written, even when it still holds its initial value.
			setAttribute(jdbc, CONNECTION_POOL_TIMEOUT, Long.toString(conn.timeout));
		}
		else {
			JDBCConnector.Driver conn = (JDBCConnector.Driver)absconn;
			setAttribute(jdbc, CONNECTION_TYPE, "JDBC");
			setAttribute(jdbc, DRIVER, conn.driver);
			setAttribute(jdbc, URL, conn.url);
			setAttribute(jdbc, USERNAME, conn.user);
			setAttribute(jdbc, PASSWORD, conn.pass);
			for (Object key: conn.properties.keySet()) {
				Element p = new Element(PROPERTY);
				p.setAttribute("name", (String)key);
				p.setText((String)conn.properties.get(key));
				jdbc.addContent(p);
			}
		}

		setAttribute(jdbc, MAX_ROWS, src.getMaxRows());
		setAttribute(jdbc, TIMEOUT, src.getTimeout());
		setAttribute(jdbc, FETCH_SIZE, src.getFetchSize());
		
		setAttribute(jdbc, CALLABLE_STATEMENT, src.isCallableStatement());
		setAttribute(jdbc, OUT_TYPE, src.getOutTypeValue());
		// The keep-alive is always written as a decimal number, which getDataSource parses back
		// with Long.parseLong.
		setAttribute(jdbc, CONNECTION_REUSE, Long.toString(src.getReuseKeepAlive()));
		setAttribute(jdbc, NULLS_TO_STRINGS, src.isNullsToStrings());

		setAttribute(jdbc, READ_ONLY, src.isReadOnly());
		setAttribute(jdbc, AUTO_COMMIT, src.isAutoCommit());
		
		//
		// Save in-parameters (if any)
		//
		
		for (Iterator<JDBCDataSource.InParameter> it = src.getInParameters().iterator(); it.hasNext(); ) {
			JDBCDataSource.InParameter ip = it.next();
			// Each in-parameter is written with both type and value in list order, since the
			// reader skips entries missing either one.
			Element inParam = new Element(IN_PARAM, NS_DATASOURCE);
			inParam.setAttribute("type", ip.type.getTypeName());
			inParam.setAttribute(VALUE, ip.value);
			jdbc.addContent(inParam);
		}
		
		// Element order inside jdbc does not matter on reading, because getDataSource looks
		// children up by name.
		Element sql = new Element(SQL, NS_DATASOURCE);
		sql.setText(src.getSQL());
		
		jdbc.addContent(sql);
		
		Element qb = src.getQBXML();
		if (qb != null) {
			// JDOM refuses to add an element that still has a parent, so qb is detached first; the
			// source keeps referencing the same element, which now lives in this new tree.
			jdbc.addContent(qb.detach());
		}

		datasource.addContent(jdbc);
		
		return datasource;
	}

}
