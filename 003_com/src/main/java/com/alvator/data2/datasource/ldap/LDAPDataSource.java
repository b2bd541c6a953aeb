/*
 * Reads entries from an LDAP directory and delivers them as data records shaped by a DataSchema.
 * pushTo signs on through signOn, which builds the provider URL and environment from the
 * connection fields. It then searches with the configured scope and filter and turns each entry
 * into one or more records through AttributeIterator, with startData and endData on the listener
 * around the whole run. inferSchema runs the same kind of search without naming attributes and
 * builds a schema from every attribute ID it meets. Location, base DN, filter, authentication
 * values and protocol are passed through the PushContext's substitute at each call, not when they
 * are set.
 */
package com.alvator.data2.datasource.ldap;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Define a data set using an LDAP source. An LDAP search filter is used to select entries from an LDAP
 * directory or a portion thereof.
 */

public class LDAPDataSource extends FileBasedDataSource {

    // Meta data
    protected String m_Name;
    protected DataSchema m_Schema;
    protected String m_Description;

    // connection to LDAP source
    protected String m_Location;                                              // LDAP server host
    protected String  m_BaseDN;                                // the base distinguished name
    /**
     * Holds one of the SCOPES display strings and defaults to the one-level entry; a value
     * getScopeInt does not recognise also searches one level.
     */
    protected String m_Scope = SCOPES[1];                                       // the search scope
    protected String m_Filter;                                                  // the search filter to apply
    protected int m_Port = 389;                                              // the LDAP server port



    /**
     * Used in milliseconds both as the SearchControls time limit and as the provider's connect
     * timeout property; 0 skips the search time limit in pushTo but is still passed to the
     * provider as the string "0".
     */
    protected int m_TimeOut = 0;                            // time limit in milliseconds. 0 is no limit.
    /**
     * Applied in pushTo as the search count limit and passed to the provider as the
     * java.naming.batchsize property; 0 leaves the count limit unset.
     */
    protected int m_BatchSize = 0;                          // the size of the batch
    protected boolean m_IsLDAPTrace;                                            // print trace information
    /**
     * Passed unchanged as the string value of the JDK LDAP provider's connection-pool property.
     */
    protected String m_UseConnectionPool = "false";
    /**
     * The literal "none" makes signOn skip all security properties; any other value is substituted
     * and sent together with the principal and credentials.
     */
    protected String m_AuthenticationType = "none";
    protected String m_Principle = "";
    protected String m_Credentials = "";
    protected String m_Protocol;

    /**
     * Starts with an empty name and an empty schema; pushTo then requests no attributes, and each
     * entry yields one empty record, because AttributeIterator with no columns returns exactly one
     * record before hasNext turns false.
     */
    public LDAPDataSource() {
        this("", new DataSchema());
    }

    public LDAPDataSource(String name, DataSchema schema) {
        m_Name = name;
        m_Schema = schema;
    }

    /**
     * get the name of the data set
     *
     * @return get the name of the data set
     */
    @Override
    public String getName() {
        return m_Name;
    }

    public void setName(String name) {
        m_Name = name;
    }


    /**
     * get the identification tag for the data source type
     *
     * @return get the identification tag for the data source type
     */
    @Override
    public String getType() {
        return "LDAP";
    }


    /**
     * get the description of the data set
     *
     * @return get the description of the data set
     */
    @Override
    public String getDescription() {
        return m_Description;
    }


    public void setDescription(String desc) {
        m_Description = desc;
    }

    /**
     * get the schema of the data set
     *
     * @return get the schema of the data set
     */
    @Override
    public DataSchema getSchema() {
        return m_Schema;
    }


    public void setSchema(DataSchema ds) {
        m_Schema = ds;
    }

    /**
     * get the details of this data source
     *
     * @return get the details of this data source
     */
    @Override
    public List<Parameter> getParameters() {
        // Gathers the parameters referenced in the base DN, credentials, filter, location,
        // principal and protocol strings into one list, as ArgumentMap extracts them from each
        // string in turn.
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(m_BaseDN);
        map.extractParameters(m_Credentials);
        map.extractParameters(m_Filter);
        map.extractParameters(m_Location);
        map.extractParameters(m_Principle);
        map.extractParameters(m_Protocol);
        return map.getParameters();
    }

    /**
     * read the data and push it to the listener
     */
    @Override
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {

        // Schema column names double as the attributes requested from the server and as the names
        // AttributeIterator reads, so position i of every record matches schema column i; an
        // attribute the entry lacks yields null in that position.
        int colCount = m_Schema.getColumnCount();
        String[] attrs = new String[colCount];
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = m_Schema.getColumnName(i);
        }

        // startData is called before signing on so that endData in the finally block pairs with it
        // even when the connection or the search fails.
        dl.startData(this);
        try {

            InitialDirContext ctx = signOn(cxt);
            SearchControls controls = new SearchControls();
            controls.setSearchScope(getScopeInt());
            // A zero timeout or batch size leaves the SearchControls defaults in place, which set
            // no limit.
            if (m_TimeOut != 0) {
                controls.setTimeLimit(m_TimeOut);
            }
            if (m_BatchSize != 0) {
                controls.setCountLimit(m_BatchSize);
            }
            // Only the schema's columns are requested, so the server sends no attributes that a
            // record would not use.
            controls.setReturningAttributes(attrs);

            String filter = getFilter();
            // When StringUtil.isEmpty reports the filter empty, the search matches every entry
            // that has an objectClass value.
            if (StringUtil.isEmpty(filter)) {
                filter = "objectClass=*";
            }

            // The empty name searches relative to the provider URL, so the base DN placed in the
            // URL by signOn is the search base; the filter is substituted here, at each push.
            NamingEnumeration<SearchResult> nameEnum = ctx.search("", cxt.substitute(filter), controls);
            try {
                while (nameEnum.hasMore()) {

                    SearchResult sr = nameEnum.next();

                    AttributeIterator it = new AttributeIterator(attrs, sr.getAttributes());
                    // An entry with multi-valued attributes expands into the cross product of
                    // their values: with column a holding a1,a2 and column b holding b1,b2, the
                    // records are [a1,b1], [a2,b1], [a1,b2], [a2,b2], since AttributeIterator
                    // steps the first column fastest and resets it whenever a later column
                    // advances.
                    while (it.hasNext()) {
                        Object[] data = it.getRecord();
                        // A false return from processRecord leaves the record loop for this entry
                        // only; the outer loop still reads the next search result.
                        if (!dl.processRecord(new DataRecord(m_Schema, data))) {
                            break;
                        }
                    }
                }
            } catch (SizeLimitExceededException ex) {
                // Reaching the count limit set from m_BatchSize ends the enumeration with this
                // exception; records already delivered stand, and the push finishes normally after
                // the warning.
                m_Log.warn("LDAP SizeLimit Exceeded.");
            }
        } catch (NamingException nameException) {
            // Other naming failures, from sign-on, the search or reading values, are wrapped so
            // callers only handle DataException.
            throw new DataException(nameException.toString(), nameException);
        } finally {
            dl.endData(this);
        }
    }

    /**
     * infers schema.
     *
     * @param cxt
     *
     * @throws NamingException
     */

    public DataSchema inferSchema(PushContext cxt) throws NamingException {
        // Unlike pushTo, no returning attributes, time limit or count limit are set, so every
        // attribute of every matching entry is read and the whole result is scanned.
        SchemaBuilder sb = new SchemaBuilder(true);

        InitialDirContext ctx = signOn(cxt);
        SearchControls controls = new SearchControls();
        controls.setSearchScope(getScopeInt());

        String filter = getFilter();
        if (StringUtil.isEmpty(filter)) {
            filter = "objectClass=*";
        }

        NamingEnumeration<SearchResult> nameEnum = ctx.search("", cxt.substitute(filter), controls);

        while (nameEnum.hasMore()) {

            SearchResult sr = nameEnum.next();
            Attributes attrs = sr.getAttributes();
            NamingEnumeration<? extends Attribute> attrEnum = attrs.getAll();
            while (attrEnum.hasMore()) {

                Attribute attr = attrEnum.next();
                String id = attr.getID();

                // Only the first sighting of an ID adds a column, so the schema holds the union of
                // attribute IDs across all entries, each once; the lookup in
                // BYTE_ARRAY_ATTRIBUTE_NAMES is exact and case-sensitive.
                if (!sb.contains(id)) {
                    // known binary attributes become byte arrays, all others strings
                    if (BYTE_ARRAY_ATTRIBUTE_NAMES.contains(id)) {
                        sb.add(id, DataType.BYTE_ARRAY, new DataAttributes());
                    }
                    else {
                        sb.add(id, DataType.STRING, new DataAttributes());
                    }
                }
            }
        }
        return sb.getSchema();
    }

    public void setBaseDN(String dn) {
        m_BaseDN = dn;
    }

    public String getBaseDN() {
        return m_BaseDN;
    }

  public String getLocation() {
    return m_Location;
  }


  public void setLocation(String value) {
    m_Location = value;
  }


    public String getFilter() {
        return m_Filter;
    }

    public void setFilter(String filter) {
        m_Filter = filter;
    }

  public void setPort(int port) {
    m_Port = port;
  }

  public int getPort() {
    return m_Port;
  }

    public void setScope(String scope) {
        m_Scope = scope;
    }

    public String getScope() {
        return m_Scope;
    }


    /**
     * Compares the stored display string against the SCOPES entries in order; null or any unknown
     * string falls through to ONELEVEL_SCOPE, the same scope as the field default.
     */
    public int getScopeInt() {
        if (SCOPES[0].equals(m_Scope)) {
            return SearchControls.OBJECT_SCOPE;
        }
        if (SCOPES[1].equals(m_Scope)) {
            return SearchControls.ONELEVEL_SCOPE;
        }
        if (SCOPES[2].equals(m_Scope)) {
            return SearchControls.SUBTREE_SCOPE;
        }
        return SearchControls.ONELEVEL_SCOPE;
    }

    public int getTimeOut() {
        return m_TimeOut;
    }

    public void setTimeOut(int timeout) {
        m_TimeOut = timeout;
    }

    public int getBatchSize() {
        return m_BatchSize;
    }


    public void setBatchSize(int batchSize) {
        m_BatchSize = batchSize;
    }


    public boolean getLDAPTrace() {
        return m_IsLDAPTrace;
    }

    public void setLDAPTrace(boolean ldapTrace) {
        m_IsLDAPTrace = ldapTrace;
    }



    public void setAuthenticationType(String auth) {
        m_AuthenticationType = auth;
    }

    public String getAuthenticationType() {
        return m_AuthenticationType;
    }


    public void setPrinciple(String principle) {
        m_Principle = principle;
    }

    public String getPrinciple() {
        return m_Principle;
    }

    public void setCredentials(String credential) {
        m_Credentials = credential;
    }

    public String getCredentials() {
        return m_Credentials;
    }


    public void setProtocol(String protocol) {
        m_Protocol = protocol;
    }

    public String getProtocol() {
        return m_Protocol;
    }

    public void setUseConnectionPool(String bPool) {
        m_UseConnectionPool = bPool;
    }

    public String getUseConnectionPool() {
        return m_UseConnectionPool;
    }




    private InitialDirContext signOn(PushContext cxt) throws NamingException {


        //construct the URL.

        StrBuffer sbURL = new StrBuffer("ldap://");
        sbURL.append(cxt.substitute(m_Location)).append( ":").append(m_Port).append('/');
        if (StringUtil.notEmpty(m_BaseDN)) {
            String base = m_BaseDN.trim();

            m_Log.debug("Orignal dn " + base);
            // All whitespace is stripped before substitution, so whitespace inside values that
            // substitution inserts is kept.
            final String patternStr = "\\s+";
            final String replaceStr = "";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(base);
            base = matcher.replaceAll(replaceStr);

            sbURL.append(cxt.substitute(base));
        }


        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("com.sun.jndi.ldap.connect.pool", m_UseConnectionPool);
        env.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(m_TimeOut));
        // java.naming.batchsize is the standard JNDI batch-size property; the same m_BatchSize
        // also caps the result count in pushTo.
        env.put("java.naming.batchsize", Integer.toString(m_BatchSize));
        env.put(Context.PROVIDER_URL, sbURL.toString());
        m_Log.info("LDAP URL Generated" + sbURL.toString());

        // The raw, unsubstituted type is compared, so only the literal "none" skips
        // authentication; a placeholder that substitutes to none still sends the security
        // properties.
        if (!"none".equals(m_AuthenticationType)) {
            env.put(Context.SECURITY_AUTHENTICATION, cxt.substitute(m_AuthenticationType));
            env.put(Context.SECURITY_PRINCIPAL, cxt.substitute(m_Principle));
            env.put(Context.SECURITY_CREDENTIALS, cxt.substitute(m_Credentials));
        }

        // A null protocol leaves the provider's default in place; a set value, such as "ssl", is
        // substituted before it is stored.
        if (m_Protocol != null) {
            env.put(Context.SECURITY_PROTOCOL, cxt.substitute(m_Protocol));
        }
        //if LDAP trace is set then write to the standard error stream

        if (m_IsLDAPTrace) {
            // While tracing, each signOn sends the provider's BER trace of the session to standard
            // error.
            env.put("com.sun.jndi.ldap.trace.ber", System.err);  //an OutputStream, not a Writer
        }
        //create the InitialContext
        return new InitialDirContext(env);
    }




    /**
     * Display strings stored in m_Scope; getScopeInt and the field default refer to them by index,
     * so the order object, one level, subtree must be kept.
     */
    public static final String[]
            SCOPES =
      { "Object", "One Level", "Subtree"         };





    /**
     * Attribute IDs that inferSchema types as byte arrays instead of strings; the static block
     * below fills the set once when the class loads.
     */
    private static final Set<String>
            BYTE_ARRAY_ATTRIBUTE_NAMES = new HashSet<>();

    static {

        BYTE_ARRAY_ATTRIBUTE_NAMES.add("photo");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("personalSignature");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("audio");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("jpegPhoto");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("javaSerializedData");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("thumbnailPhoto");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("thumbnailLogo");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("userPassword");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("userCertificate");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("cACertificate");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("authorityRevocationList");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("certificateRevocationList");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("crossCertificatePair");
        BYTE_ARRAY_ATTRIBUTE_NAMES.add("x500UniqueIdentifier");
    }

    private static final Logger
            m_Log = Logger.getLogger(LDAPDataSource.class);

}
