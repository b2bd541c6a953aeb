/*
 * Converts between an LDAPDataSource and its XML form: a ds:datasource element holding a schema
 * child, an ldap child whose attributes carry the connection and search settings, and the security
 * settings. getDataSource reads such an element and builds a configured source, while
 * setDataSource writes the same attribute names back. Both methods use the constants below, so a
 * source written and read again keeps its settings.
 */
package com.alvator.data2.datasource.ldap;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class LDAPDefinition extends DataSourceDefinition implements Data2Constants {

    // element name="ldap" attributes
    public static final String
            LOCATION = "location";
    public static final String
            DN = "dn";
    public static final String
            FILTER = "filter";
    public static final String
            PORT = "port";
    public static final String
            TIMEOUT = "timeout";
    public static final String
            BATCHSIZE = "batchsize";
    public static final String
            AUTHENTICATIONTYPE = "authentication-type";
    public static final String
            PRINCIPLE = "principle";
    public static final String
            CREDENTIALS = "credentials";
    public static final String
            PROTOCOL = "protocol";
    public static final String
            SCOPE = "scope";

    /**
     * Requires the schema and ldap children and throws DataException when either is missing; name
     * and description come from the datasource element itself, and every other setting comes from
     * the ldap child.
     */
    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        // The element must be named datasource and carry NS_DATASOURCE. The namespace is compared
        // by URI.
        if (!("datasource".equals(e.getName())) || (!NS_DATASOURCE.equals(e.getNamespace()))) {
            throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
        }

        String name = e.getAttributeValue("name");

        Element schemaElement = e.getChild("schema", NS_DATASOURCE);
        if (schemaElement == null) {
            throw new DataException("Can't load schema");
        }
        DataSchema schema = loadSchema(schemaElement);

        Element ldap = e.getChild("ldap", NS_DATASOURCE);
        if (ldap == null) {
            throw new DataException("Can't load ldap element");
        }

        LDAPDataSource src = new LDAPDataSource(name, schema);
        src.setDescription(e.getAttributeValue("description"));
        src.setLocation(ldap.getAttributeValue(LOCATION));
        src.setBaseDN(ldap.getAttributeValue(DN));
        src.setFilter(ldap.getAttributeValue(FILTER));

        // An absent scope attribute leaves the source's one-level default instead of storing null.
        String scope = ldap.getAttributeValue(SCOPE);
        if (scope != null) {
            src.setScope(scope);
        }

        // Port, timeout and batchsize must be present and numeric, since Integer.parseInt throws
        // NumberFormatException on null or non-digit text and this method does not catch it.
        src.setPort(Integer.parseInt(ldap.getAttributeValue(PORT)));
        src.setTimeOut(Integer.parseInt(ldap.getAttributeValue(TIMEOUT)));
        src.setBatchSize(Integer.parseInt(ldap.getAttributeValue(BATCHSIZE)));
        // Authentication type, principal, credentials and protocol are copied as read, null when
        // the attribute is absent, replacing the source's defaults.
        src.setAuthenticationType(ldap.getAttributeValue(AUTHENTICATIONTYPE));
        src.setPrinciple(ldap.getAttributeValue(PRINCIPLE));
        src.setCredentials(ldap.getAttributeValue(CREDENTIALS));
        src.setProtocol(ldap.getAttributeValue(PROTOCOL));

        src.setSecurity(loadSecurity(e));

        return src;
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {

        if (!(ds instanceof LDAPDataSource)) {
            throw new IllegalArgumentException("Not a LDAPDataSource");
        }
        LDAPDataSource src = (LDAPDataSource) ds;

        // defineDataSource builds the outer element, and the schema is saved into it before the
        // ldap child is filled.
        Element datasource = defineDataSource(src);
        saveSchema(src.getSchema(), datasource);

        Element ldap = new Element("ldap", NS_DATASOURCE);
        setAttribute(ldap, LOCATION, src.getLocation());
        setAttribute(ldap, DN, src.getBaseDN());
        setAttribute(ldap, FILTER, src.getFilter());
        // Scope is written even at its default, so a source read back keeps the same display
        // string.
        setAttribute(ldap, SCOPE, src.getScope());
        setAttribute(ldap, PORT, src.getPort());
        setAttribute(ldap, TIMEOUT, src.getTimeOut());
        setAttribute(ldap, BATCHSIZE, src.getBatchSize());
        setAttribute(ldap, AUTHENTICATIONTYPE, src.getAuthenticationType());
        setAttribute(ldap, PRINCIPLE, src.getPrinciple());
        setAttribute(ldap, CREDENTIALS, src.getCredentials());
        setAttribute(ldap, PROTOCOL, src.getProtocol());

        saveSecurity(src.getSecurity(), datasource);
        // The ldap child is appended after the security settings are saved, so it follows them in
        // the element's content.
        datasource.addContent(ldap);

        return datasource;
    }
}
