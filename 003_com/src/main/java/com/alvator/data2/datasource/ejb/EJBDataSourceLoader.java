/*
 * Builds an EJB data source from a stored model by turning the model's XML schema into the script
 * of a JavaScript pushTo function. load parses the schema and appends script in this order: a
 * prelude, JNDI context setup from the access element, and narrowing of the home object. It then
 * either uses a stored script as it is or generates the body from the accessor tree. Runtime
 * properties can override the stored credentials, server URL and JNDI name, and can rewrite
 * Parameter values before generation. On the generated path, loadSchema derives columns from
 * Object elements that carry a fieldname, and SchemaToJavaScript emits calls, loops and record
 * pushes.
 */
package com.alvator.data2.datasource.ejb;

import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import org.jaxen.JaxenException;
import com.alvator.jaxen.jdom.JDOMXPath;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import com.alvator.legacy.sav.IModel;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Holds only static helpers; the state they share is the logger and the read-only type-name map
 * filled in the static block.
 */
public class EJBDataSourceLoader
{
    /**
     * Names of elements read from the schema XML by load and its helpers.
     */
    public static final String EJB_DSSCHEMA_TAG = "EJBDataSourceSchema" ;
    public static final String ACCESS_TAG = "EJBAccess" ;
    public static final String HOME_TAG = "EJBHome" ;
    public static final String ACCESSOR_TREE_TAG = "EJBAccessorTree" ;
    public static final String EJB_JAVASCRIPT = "EJBJavaScript" ;
    /**
     * Runtime property keys; when present in the Properties passed to load, they take precedence
     * over values stored in the EJBAccess element, and the parameter keys drive
     * ParameterProcessor.
     */
    public static final String DS_EJB_JNDI_RESOURCE_NAME = "elixir.report.ds.ejb.jndi.resource" ;
    public static final String DS_EJB_SERVER_URL = "elixir.report.ds.ejb.serverurl" ;
    public static final String DS_EJB_USERNAME = "elixir.report.ds.ejb.username" ;
    public static final String DS_EJB_PASSWORD = "elixir.report.ds.ejb.password" ;
    public static final String DS_PARAMETER_KEYSET = "elixir.report.ds.parameter.keyset" ;
    public static final String DS_PARAMETER_KEYSET_DELIM = "elixir.report.ds.parameter.keyset.delimiter" ;
    public static final String DS_PARAMETER_VALUESET = "elixir.report.ds.parameter.valueset" ;
    public static final String DS_PARAMETER_VALUESET_DELIM = "elixir.report.ds.parameter.valueset.delimiter" ;
    public static final String DS_PARAMETER_KEYVALUESET = "elixir.report.ds.parameter.keyvalueset" ;

    /**
     * Delimiter defaults used when no delimiter property is given; convertDelimitedString also
     * uses DEFAULT_VALUESET_DELIM in place of an empty delimiter.
     */
    final static String DEFAULT_VALUESET_DELIM = ",".intern() ;
    final static String DEFAULT_KEYSET_DELIM = "|".intern() ;

    final static Logger m_Log = Logger.getLogger( EJBDataSourceLoader.class ) ;

    /**
     * Any exception, such as malformed schema XML or a missing required child element, is logged
     * and turned into a null return, so callers must handle a null data source.
     */
    public static IDataSource load( IModel iModel, Properties props )
    {
        try
        {
            EJBDataSource ejbDS = new EJBDataSource() ;
            ejbDS.setName( iModel.getPropertyValue( "Name" ) ) ;

            StringBuffer         jsStrBuffer   = new StringBuffer() ;

            // Script pieces must stay in this order: the function header, then context setup that
            // defines ref, then home narrowing that reads ref and defines home, then the body that
            // calls on home.
            jsStrBuffer.append( EJBDataSourceLoader.printJsPushToIntro() ) ;

            // migrate java bean schema into java script
            Document             ejbSchemaDoc  = new SAXBuilder().build( new StringReader( iModel.getPropertyValue( EJB_DSSCHEMA_TAG ) ) ) ;
            Element              rootElement   = ejbSchemaDoc.getRootElement() ;

            // Migrate ejb access element
            jsStrBuffer.append( EJBDataSourceLoader.migrateEJBAccessElement( rootElement, props ) ) ;

            // Migrate home method
            jsStrBuffer.append( EJBDataSourceLoader.migrateEJBHomeElement( rootElement ) ) ;

            // get ejb java script
            // if ejb java script is not available create from schema
            Element ejbJS = rootElement.getChild( "EJBJavaScript" ) ;
            // A stored non-empty script replaces generation entirely; it is appended after the
            // prelude, so it can use rec, data, dl and home, but it must supply its own endData
            // call and closing brace.
            if (ejbJS == null || ejbJS.getText().length() == 0)
            {
                Element ejbAccessorTree = rootElement.getChild( ACCESSOR_TREE_TAG ) ;

                // check for user driven parameters and place them into the ejb accessor
                if (!props.isEmpty())
                {
                    ParameterProcessor pp = new ParameterProcessor( ejbAccessorTree ) ;
                    pp.processParamProperties( props ) ;
                }

                // Writes the accessor tree, as rewritten by any runtime parameters, to standard
                // output.
                ppElement( ejbAccessorTree ) ;

                // get schema
                DataSchema dataSchema = EJBDataSourceLoader.loadSchema( ejbAccessorTree ) ;

                ejbDS.setSchema( dataSchema ) ;

                // use javascript generator for schema
                SchemaToJavaScript schemaToJSGenerator = new SchemaToJavaScript( ejbAccessorTree, dataSchema ) ;

                // get javascript
                jsStrBuffer.append( schemaToJSGenerator.generate( "home" ) ) ;

                // Ends the data and closes the pushTo body opened by printJsPushToIntro.
                jsStrBuffer.append( "dl.endData(this)\n" ) ;
                jsStrBuffer.append( "}\n" ) ;

                // the script holds the EJB credentials, so its content is not printed
                System.out.println( "javascript generated" ) ;
            }
            else
            {
                jsStrBuffer.append( ejbJS.getText() ) ;
            }

            ejbDS.setJavaScript( jsStrBuffer.toString() ) ;
            return( ejbDS ) ;
        }
        catch ( Exception ex )
        {
            m_Log.error( ex ) ;
            return( null ) ;
        }
    }

    /**
     * Columns follow the document order of Object elements that have a fieldname attribute;
     * because the XPath begins with //, the search covers the whole document holding the tree. An
     * empty result gives a zero-column schema.
     */
    public static DataSchema loadSchema( Element ejbAccessorTree )
    throws JaxenException
    {
        JDOMXPath      xPath       = new JDOMXPath( "//Object[@fieldname]" ) ;
        List           elementList = xPath.selectNodes( ejbAccessorTree ) ;
        int            fieldCount  = elementList.size() ;
        String[]       cols        = new String[ fieldCount ] ;
        DataType[]     types       = new DataType[ fieldCount ] ;
        Element        objElement  = null ;
        String         type        = null ;
        String         dataType    = null ;

        for( int i=0; i<fieldCount; i++ )
        {
            objElement = ( Element )elementList.get( i ) ;
            cols[ i ] = objElement.getAttributeValue( "fieldname" ) ;
            type = objElement.getAttributeValue( "type" ) ;
            // Java class names are mapped to DataType names; any other type is passed through
            // unchanged, e.g. java.lang.Integer gives Integer and java.lang.String gives String.
            dataType = EJBDataSourceLoader.m_PrimitiveClassMap.get( type ) ;
            if( dataType == null )
            {
                dataType = type ;
            }
            // DataType.getInstance receives either the mapped short name or the unmapped type
            // string exactly as stored.
            types[ i ] = DataType.getInstance( dataType ) ;
        }
        DataSchema schema = new DataSchema( true, cols, types ) ;
        schema.setTimestampFormat( "MM/dd/yy HH:mm:ss" ) ;
        return( schema ) ;
    }

    /**
     * The header declares pushTo(cxt, dl), creates one record whose data array the generated code
     * fills by column index, and calls dl.startData before any rows are pushed.
     */
    private static String printJsPushToIntro()
    {
        // setting up push to for calling method
        StringBuffer introStrBuffer = new StringBuffer() ;

        introStrBuffer.append( "function pushTo(cxt, dl)" ).append( "\n" ) ;
        introStrBuffer.append( "{" ).append( "\n" ) ;
        introStrBuffer.append( "var rec = this.newRecordInstance()\n" ) ;
        introStrBuffer.append( "var data = rec.getData()\n" ) ;
        introStrBuffer.append( "dl.startData(this)\n" ) ;

        return( introStrBuffer.toString() ) ;
    }

    /**
     * Expects an EJBAccess child; when it is absent, createInitialContext dereferences null, and
     * load catches the resulting exception.
     */
    private static String migrateEJBAccessElement( Element rootElement, Properties runtimeProps )
    {
        // Migrate ejb access element
        Element ejbAccessElement = rootElement.getChild( ACCESS_TAG ) ;
        return( EJBDataSourceLoader.createInitialContext( ejbAccessElement, runtimeProps ) ) ;
    }

    /**
     * Expects an EJBHome child holding an EJBHomeObject element; when either is absent,
     * processEJBHomeElement dereferences null and load catches the exception.
     */
    private static String migrateEJBHomeElement( Element rootElement )
    {
        // Migrate home method
        Element ejbHomeElement = rootElement.getChild( HOME_TAG ) ;
        return( EJBDataSourceLoader.processEJBHomeElement( ejbHomeElement ) ) ;
    }

    private static void ppElement( Element elementToPrettyPrint )
    throws IOException
    {
        // pretty prints the element to standard output
        XMLOutputter xmlOut = new XMLOutputter( Format.getPrettyFormat() ) ;
        xmlOut.output( elementToPrettyPrint, System.out ) ;
    }

    /**
     * Emits script that fills a Hashtable of JNDI environment entries and looks up the JNDI name
     * into ref. The Username, Password and JNDIName children must exist, because their value
     * attributes are read as defaults even when a runtime property overrides them.
     */
    private static String createInitialContext( Element ejbAccessElement, Properties runtimeProps )
    {
        StringBuffer jsStrBuffer = new StringBuffer() ;
        jsStrBuffer.append( "importClass(Packages.javax.naming.InitialContext)" ).append( "\n" ) ;
        jsStrBuffer.append( "importClass(Packages.javax.naming.Context)" ).append( "\n" ) ;
        jsStrBuffer.append( "var ht = new java.util.Hashtable()" ).append( "\n" ) ;

        // get username
        String username = runtimeProps.getProperty( EJBDataSourceLoader.DS_EJB_USERNAME, ejbAccessElement.getChild( "Username" ).getAttributeValue( "value" ) ) ;

        // get password
        String password = runtimeProps.getProperty( EJBDataSourceLoader.DS_EJB_PASSWORD, ejbAccessElement.getChild( "Password" ).getAttributeValue( "value" ) ) ;

        // Credentials are written only for a non-empty username, and the password only together
        // with it, so a password given without a username is dropped. A missing value attribute
        // with no runtime override leaves username null, and length() then throws.
        if( username.length() != 0 )
        {
            jsStrBuffer.append( "ht.put(Context.SECURITY_PRINCIPAL," + toJsString( username ) + ");" ).append( "\n" ) ;
            if( password.length() != 0 )
            {
                jsStrBuffer.append( "ht.put(Context.SECURITY_CREDENTIALS," + toJsString( password ) + ");" ).append( "\n" ) ;
            }
        }

        // Each ContextProperty becomes one ht.put in document order; only the entry named
        // java.naming.provider.url can be replaced, by the server URL property.
        List    ctxPropertyList   = ejbAccessElement.getChildren( "ContextProperty" ) ;
        Iterator ctxIter          = ctxPropertyList.iterator() ;
        Element ctxPropElement    = null ;
        String  propertyName      = null ;

        while( ctxIter.hasNext() )
        {
            ctxPropElement = ( Element )ctxIter.next() ;
            propertyName = ctxPropElement.getAttributeValue( "name" ) ;

            // check for server url
            if( propertyName.equals( "java.naming.provider.url" ) )
            {
                // get server url
                String serverUrl = runtimeProps.getProperty( EJBDataSourceLoader.DS_EJB_SERVER_URL, ctxPropElement.getAttributeValue( "value" ) ) ;

                jsStrBuffer.append( "ht.put(" + toJsString( propertyName ) + "," + toJsString( serverUrl ) + ")" ).append( "\n" ) ;
            }
            else
            {
                jsStrBuffer.append( "ht.put(" + toJsString( propertyName ) + "," + toJsString( ctxPropElement.getAttributeValue( "value" ) ) + ")" ).append( "\n" ) ;
            }
        }

        // get jndi name
        String jndiName = runtimeProps.getProperty( EJBDataSourceLoader.DS_EJB_JNDI_RESOURCE_NAME, ejbAccessElement.getChild( "JNDIName" ).getAttributeValue( "value" ) ) ;

        // The lookup result is stored in ref, which the script from processEJBHomeElement narrows.
        jsStrBuffer.append( "var ref = new InitialContext(ht).lookup(" + toJsString( jndiName ) + ")" ).append( "\n" ) ;
        return( jsStrBuffer.toString() ) ;
    }

    private static String toJsString( String value )
    {
        String text = String.valueOf( value ) ;
        StringBuffer sb = new StringBuffer( "\"" ) ;
        for( int i=0; i<text.length(); i++ )
        {
            char c = text.charAt( i ) ;
            switch( c )
            {
                case '\\': sb.append( "\\\\" ) ; break ;
                case '"': sb.append( "\\\"" ) ; break ;
                case '\'': sb.append( "\\'" ) ; break ;
                case '\n': sb.append( "\\n" ) ; break ;
                case '\r': sb.append( "\\r" ) ; break ;
                default:
                    if( c < 0x20 || c == 0x2028 || c == 0x2029 )
                    {
                        sb.append( String.format( "\\u%04x", ( int )c ) ) ;
                    }
                    else
                    {
                        sb.append( c ) ;
                    }
            }
        }
        sb.append( "\"" ) ;
        return( sb.toString() ) ;
    }

    /**
     * Emits true, false and any text BigDecimal can parse without quotes after trimming, null as
     * the JavaScript null, and anything else as a quoted literal of the untrimmed value. Examples:
     * " 42 " gives 42, 1e3 gives 1e3, abc gives "abc".
     */
    private static String toJsPrimitive( String value )
    {
        if( value == null )
        {
            return( "null" ) ;
        }
        String trimmed = value.trim() ;
        if( trimmed.equals( "true" ) || trimmed.equals( "false" ) )
        {
            return( trimmed ) ;
        }
        try
        {
            new java.math.BigDecimal( trimmed ) ;
            return( trimmed ) ;
        }
        catch( NumberFormatException nfe )
        {
            return( toJsString( value ) ) ;
        }
    }

    /**
     * Emits script that imports the home class and narrows ref to it as home. The type attribute
     * is concatenated into the script without escaping, both in importClass and inside the forName
     * literal.
     */
    private static String processEJBHomeElement( Element ejbHomeElement )
    {
        StringBuffer jsStrBuffer      = new StringBuffer() ;
        Element      ejbHomeObjElement = ejbHomeElement.getChild( "EJBHomeObject" ) ;
        String       homeClassStr     = ejbHomeObjElement.getAttributeValue( "type" ) ;

        jsStrBuffer.append( "importClass(Packages." + homeClassStr + ")" ).append( "\n" ) ;
        jsStrBuffer.append( "var homeClass = java.lang.Class.forName(\"" + homeClassStr + "\")" ).append( "\n" ) ;
        jsStrBuffer.append( "var home = Packages.javax.rmi.PortableRemoteObject.narrow(ref,homeClass)\n" ) ;

        return( jsStrBuffer.toString() ) ;
    }

    /**
     * Maps wrapper class names to DataType names for loadSchema.
     */
    private static Map<String, String> m_PrimitiveClassMap = new HashMap<String, String>() ;

    static
    {
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Boolean", "Boolean" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Integer", "Integer" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Float", "Float" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Byte", "Byte" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Double", "Double" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Character", "Character" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Short", "Short" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.Long", "Long" ) ;
        EJBDataSourceLoader.m_PrimitiveClassMap.put( "java.lang.String", "String" ) ;
    }

    /**
     * Rewrites, in place, the value attributes of the Parameter children of the Accessor elements
     * in the tree, selecting each Accessor by its parametric_id. If the constructor's XPath fails,
     * both fields stay null, and later calls then fail inside the catch block of
     * processParamProperties, which logs the failure.
     */
    private static class ParameterProcessor
    {
        private List   m_ParamElementList ;
        private String m_RootMethodName ;

        public ParameterProcessor( Element accessorTreeElement )
        {
            try
            {
                // The leading .// limits the search to descendants of the given tree, unlike the
                // // path in loadSchema.
                JDOMXPath paramXPath = new JDOMXPath( ".//Accessor[@parametric_id]" ) ;
                m_ParamElementList = paramXPath.selectNodes( accessorTreeElement ) ;

                // The first Accessor child's name forms the implied key used for an unkeyed
                // valueset.
                Element rootElement = accessorTreeElement.getChild( "Accessor" ) ;
                m_RootMethodName = rootElement.getAttributeValue( "name" ) ;
            }
            catch( JaxenException je )
            {
                m_Log.error( "EJBDataSourceLoader.ParameterProcessor error", je ) ;
            }
        }

        /**
         * Builds parallel lists of keys and value strings, then applies each pair through
         * updateParamIDValue. All errors are logged, not thrown, and pairs applied before a
         * failing pair keep their changes.
         */
        public void processParamProperties( Properties runtimeProps )
        {
            try
            {
                // setup parameters
                String keySet          = runtimeProps.getProperty( EJBDataSourceLoader.DS_PARAMETER_KEYSET, "" ) ;
                String keySetDelim     = runtimeProps.getProperty( EJBDataSourceLoader.DS_PARAMETER_KEYSET_DELIM, EJBDataSourceLoader.DEFAULT_KEYSET_DELIM ) ;
                String valueSet        = runtimeProps.getProperty( EJBDataSourceLoader.DS_PARAMETER_VALUESET, "" ) ;
                String valueSetDelim   = runtimeProps.getProperty( EJBDataSourceLoader.DS_PARAMETER_VALUESET_DELIM, EJBDataSourceLoader.DEFAULT_VALUESET_DELIM ) ;
                String keyValueSet     = runtimeProps.getProperty( EJBDataSourceLoader.DS_PARAMETER_KEYVALUESET, "" ) ;
                List   keyList         = new ArrayList() ;
                List   keyValueSetList = new ArrayList() ;

                // A bare valueset targets the key HOME. followed by the root method name in upper
                // case, for example findAll gives HOME.FINDALL; it always comes first in both
                // lists.
                if( hasExternalValue( valueSet ) )
                {
                    keyList.add( "HOME." + m_RootMethodName.toUpperCase( Locale.getDefault() ) ) ; //use default or implied behavior
                    keyValueSetList.add( valueSet ) ;
                }

                // Keyed parameters are added only when both a keyset and a keyvalueset are supplied.
                if( hasExternalValue( keySet ) && hasExternalValue( keyValueSet ) )
                {
                    // keyValueSet is split with the keyset delimiter, and each token is the whole
                    // value string of one key, split again later by valueSetDelim. Example: keyset
                    // A|B and keyvalueset 1,2|3 give A with 1,2 and B with 3.
                    keyList.addAll( convertDelimitedString( keySet, keySetDelim ) ) ;
                    keyValueSetList.addAll( convertDelimitedString( keyValueSet, keySetDelim ) ) ;
                }
                else if( keyList.isEmpty() )
                {
                    return ;
                }

                // should be an equal number of tokens for keyList and keyValueSetList
                int  keyListSize = keyList.size() ;

                // A count mismatch, for example two keys and three keyvalue tokens, stops
                // processing before any element of the tree is changed.
                if( keyListSize != keyValueSetList.size() )
                {
                    throw new Exception( "KeyList and KeyValueList Tokens Not In Sync" ) ;
                }

                // parse through keylist and corresponding keyvalues
                for( int i=0; i<keyListSize; i++ )
                {
                    updateParamIDValue( (String)keyList.get( i ), (String)keyValueSetList.get( i ), valueSetDelim ) ;
                }
            }
            catch( Exception ex )
            {
                m_Log.error( "EJBDataSourceLoader.ParameterProcessor error", ex ) ;
            }
        }

        /**
         * Only the first Accessor whose parametric_id equals the key is updated, and an unmatched
         * key changes nothing. Values are assigned to Parameter children by position, so fewer
         * values leave the later parameters as stored. More values than parameters make get throw
         * once the parameters run out; the values already set stay, and the caller logs the
         * exception.
         */
        private void updateParamIDValue( String key, String value, String valueDelimiter )
        {
            Iterator iter = m_ParamElementList.iterator() ;

            while( iter.hasNext() )
            {
                Element paramAccessorElement = ( Element )iter.next() ;
                String paramID = paramAccessorElement.getAttributeValue( "parametric_id" ) ;
                if( paramID.equals( key ) )
                {
                    List parameters = paramAccessorElement.getChildren( "Parameter" ) ;
                    List valueList = convertDelimitedString( value, valueDelimiter ) ;

                    int noOfValues = valueList.size() ;
                    for( int i=0; i<noOfValues; i++ )
                    {
                        Element paramElement = ( Element )parameters.get( i ) ;
                        paramElement.setAttribute( "value", ( String )valueList.get( i ) ) ;
                    }
                    break ;
                }
            }
        }

        /**
         * Whitespace-only text counts as absent. The callers read the values with getProperty and
         * an empty default, so the value is not null.
         */
        private boolean hasExternalValue( String value )
        {
            return( value.trim().length() > 0 ) ;
        }

        /**
         * StringTokenizer treats each character of the delimiter as a separate delimiter, drops
         * empty tokens and does not trim, so "a,,b" with "," gives a and b. When
         * StringUtil.isEmpty reports the delimiter empty, a comma is used.
         */
        private List<String> convertDelimitedString( String delimStr, String delimiterOrNull )
        {
            List<String> delimList = new ArrayList<String>() ;
            String delimiter = StringUtil.isEmpty( delimiterOrNull ) ? EJBDataSourceLoader.DEFAULT_VALUESET_DELIM : delimiterOrNull ;

            StringTokenizer stz = new StringTokenizer( delimStr, delimiter ) ;
            while( stz.hasMoreTokens() )
            {
                delimList.add( stz.nextToken() ) ;
            }
            return( delimList ) ;
        }
    }

    /**
     * Walks the accessor tree depth first, emitting one call per Accessor, chained calls on the
     * Object it returns, and loops for collection returns. m_ColCounter keeps loop variable names
     * unique across the walk and is never reset, so a second generate call continues the
     * numbering.
     */
    private static class SchemaToJavaScript
    {
        private DataSchema m_DataSchema ;
        private Element    m_EJBAccessorTree ;
        private int        m_ColCounter ;

        public SchemaToJavaScript( Element ejbAccessorTree, DataSchema dataSchema )
        {
            m_EJBAccessorTree = ejbAccessorTree ;
            m_DataSchema = dataSchema ;
        }

        /**
         * Starts at the first Accessor child of the tree, with homeVarName as the receiver of the
         * root call.
         */
        public String generate( final String homeVarName )
        {
            final StringBuffer jsStrBuffer = new StringBuffer() ;

            generateTreeCode( m_EJBAccessorTree.getChild( "Accessor" ), homeVarName, jsStrBuffer ) ;

            return( jsStrBuffer.toString() ) ;
        }

        /**
         * Elements not named Accessor produce no code. The call is built in a local buffer, an
         * assignment is prefixed to it and the nested code appended, and only then is the whole
         * copied into the caller's buffer; this places nested accessors inside any enclosing loop
         * body.
         */
        private void generateTreeCode( Element objParentElement, String objVarName, final StringBuffer jsStrBuffer )
        {
            String name = objParentElement.getName() ;

            StringBuffer expStrBuffer = new StringBuffer() ;

            if( name.equals( "Accessor" ) )
            {
                List paramList                = objParentElement.getChildren( "Parameter" ) ;
                StringBuffer paramStrBuffer   = new StringBuffer() ;

                // JDOM returns an empty list when there are no Parameter children, which gives an
                // empty argument list.
                if( paramList != null )
                {
                    Iterator iter       = paramList.iterator() ;
                    boolean multipleParam = false ;
                    Element paramElement  = null ;
                    while( iter.hasNext() )
                    {
                        paramElement = ( Element )iter.next() ;
                        if( multipleParam )
                        {
                            paramStrBuffer.append( "," ) ;
                        }
                        // When deriveValue returns null for an unloadable type, StringBuffer
                        // appends the text null as the argument.
                        paramStrBuffer.append( EJBDataSourceLoader.deriveValue( paramElement ) ) ;
                        multipleParam = true ;
                    }
                }

                // Example: receiver home, accessor name findAll and arguments 5 and "x" give
                // home.findAll(5,"x") before the assignment prefix is added.
                expStrBuffer.append( objVarName ).append( "." ).append( objParentElement.getAttributeValue( "name" ) ).append( "(" ).append( paramStrBuffer ).append( ")" ).append( "\n" ) ;

                // CollectiveTypeObject decides from the returntype attribute whether the result is
                // looped over or treated as a single Object.
                if( CollectiveTypeObject.isCollectable( objParentElement.getAttributeValue( "returntype" ) ) )
                {
                    generateCollectionCode( objParentElement.getChild( "Collection" ), objVarName, expStrBuffer ) ;
                }
                else
                {
                    Element objElement = objParentElement.getChild( "Object" ) ;
                    String varName = "" ;

                    /* an object with a fieldname maps to a column of the DataSchema; otherwise
                       the accessor result goes into a local variable */
                    String fieldName = objElement.getAttributeValue( "fieldname" ) ;
                    int colIdx = -1 ;

                    if( fieldName != null )
                    {
                        // The index comes from the schema built by loadSchema; for example,
                        // fieldname total at index 2 gives data[2] = home.findAll() as the
                        // expression.
                        colIdx = m_DataSchema.getColumnIndex( fieldName ) ;    /* get the column number from the DataSchema */
                        varName = "data[" + colIdx + "]" ;    /* reference to the data array element */
                        expStrBuffer.insert( 0, varName + " = " ) ;    /* assign the accessor result to the data array element */
                    }
                    else
                    {
                        // The local name is the lower-cased simple class name without a leading
                        // underscore, so nested objects of the same type share one variable name.
                        varName = deriveVariableName( objElement.getAttributeValue( "type" ) ) ;
                        expStrBuffer.insert( 0, "var " + varName + " = " ) ;    /* assign the accessor result to a local variable */
                    }
                    // Nested accessors are appended after this assignment and use varName, which
                    // may be a data[i] element, as their receiver.
                    generateObjectCode( objElement, varName, expStrBuffer ) ;

                    /* a copy of the record is processed once the last column of the DataSchema is filled,
                       so each row is a record of its own that keeps the columns filled by outer accessors */
                    if( colIdx == ( m_DataSchema.getColumnCount() - 1 ) )
                    {
                        expStrBuffer.append( "dl.processRecord(rec.clone())\n" ) ;
                    }
                }
                jsStrBuffer.append( expStrBuffer ) ;
            }
        }

        /* name : generateCollectionCode
         * Generates the loop over a collection returned by an accessor, assigning
         * each element to a data column or a local variable.
         * @param
         * collectionElement the Collection Tag element from the Accessor Tree.
         * objVar the variable of the object owning the accessor.
         * expStrBuffer is the StringBuffer holding the accessor call.
         * return
         * It updates the argument expStrBuffer by assigning the accessor call to a
         * collection variable and appending the loop over its elements.
         * */
        private void generateCollectionCode( Element collectionElement, String objVar, StringBuffer expStrBuffer )
        {
            // The counter is read before it is incremented, so the first loop uses colObj0 and,
            // for a Collection, colObjIter0.
            String collectionJSVarName = "colObj" + m_ColCounter ;
            expStrBuffer.insert( 0, "var " + collectionJSVarName + " = " ) ;

            Element collectionObject = collectionElement.getChild( "Object" ) ;
            String collectionObjectVarName = null ;
            String variableStrExp = null ;

            int colIdx = -1 ;

            /* an object with a fieldname maps to a column of the DataSchema; otherwise
               the element goes into a local variable */
            if( collectionObject.getAttributeValue( "fieldname" ) != null )
            {
                colIdx = m_DataSchema.getColumnIndex( collectionObject.getAttributeValue( "fieldname" ) ) ;
                collectionObjectVarName = "data[" + colIdx + "]" ;
                variableStrExp = collectionObjectVarName ;
            }
            else
            {
                collectionObjectVarName = deriveVariableName( collectionObject.getAttributeValue( "type" ) ) ;
                variableStrExp = "var " + collectionObjectVarName ;
            }

            // The four supported kinds each emit a loop header and an opening brace that end with
            // the element assignment; an Object array is walked by index up to its length.
            Class collectiveClass = CollectiveTypeObject.getCollectableType( collectionElement.getAttributeValue( "type" ) ) ;
            if( collectiveClass.equals( CollectiveTypeObject.ENUMERATION_CLASS ) )
            {
                expStrBuffer.append( "while (" + collectionJSVarName + ".hasMoreElements())" ).append( "\n" ) ;
                expStrBuffer.append( "{" ).append( "\n" ) ;
                expStrBuffer.append( variableStrExp + " = " + collectionJSVarName + ".nextElement()" ).append( "\n" ) ;
            }
            else if( collectiveClass.equals( CollectiveTypeObject.ITERATOR_CLASS ) )
            {
                expStrBuffer.append( "while (" + collectionJSVarName + ".hasNext())" ).append( "\n" ) ;
                expStrBuffer.append( "{" ).append( "\n" ) ;
                expStrBuffer.append( variableStrExp + " = " + collectionJSVarName + ".next()" ).append( "\n" ) ;
            }
            else if( collectiveClass.equals( CollectiveTypeObject.COLLECTION_CLASS ) )
            {
                String iterJSVarName = "colObjIter" + m_ColCounter ;
                expStrBuffer.append( "var " + iterJSVarName + " = " + collectionJSVarName + ".iterator();" ).append( "\n" ) ;
                expStrBuffer.append( "while (" + iterJSVarName + ".hasNext())" ).append( "\n" ) ;
                expStrBuffer.append( "{" ).append( "\n" ) ;
                expStrBuffer.append( variableStrExp + " = " + iterJSVarName + ".next()" ).append( "\n" ) ;
            }
            else if( collectiveClass.equals( CollectiveTypeObject.OBJ_ARRAY_CLASS ) )
            {
                String lenJSVarName = "colObjLen" + m_ColCounter ;
                String idxJSVarName = "colObjIdx" + m_ColCounter ;
                expStrBuffer.append( "var " + lenJSVarName + " = " + collectionJSVarName + ".length;" ).append( "\n" ) ;
                expStrBuffer.append( "for (var " + idxJSVarName + "=0;" + idxJSVarName + "<" + lenJSVarName + ";" + idxJSVarName + "++)" ).append( "\n" ) ;
                expStrBuffer.append( "{" ).append( "\n" ) ;
                expStrBuffer.append( variableStrExp + " = " + collectionJSVarName + "[" + idxJSVarName + "]" ).append( "\n" ) ;
            }

            // The increment comes before the recursion, so loops nested inside this one get
            // distinct variable names.
            m_ColCounter++ ;

            // Accessors of the element object are emitted inside the loop body, after the element
            // assignment.
            generateObjectCode( collectionObject, collectionObjectVarName, expStrBuffer ) ;

            /* a copy of the record is processed once the last column of the DataSchema is filled,
               so each row is a record of its own that keeps the columns filled by outer accessors */
            if( colIdx == ( m_DataSchema.getColumnCount() - 1 ) )
            {
                expStrBuffer.append( "dl.processRecord(rec.clone())\n" ) ;
            }
            // Closes the loop opened by whichever loop kind was emitted above.
            expStrBuffer.append( "}" ).append( "\n" ) ;
        }

        /* name : generateObjectCode
         * Generates the code for the Accessor Tag elements below an Object Tag element.
         * @param
         * objElement the Object Tag element from the Accessor Tree.
         * objVar the variable corresponding to object for concatenating the
         * sequence of function calls for building the object evaluation.
         * expStrBuffer is the StringBuffer for the accessor call.
         * return
         * It updates the argument expStrBuffer by concatenating function calls that represent
         * the Accessor Tag elements of the Object Tag element.
         * */
        private void generateObjectCode( Element objElement, String objVar, StringBuffer expStrBuffer )
        {
            List accessorList = objElement.getChildren( "Accessor" ) ;
            if( accessorList == null )
            {
                return ;
            }

            Iterator accessorIter = accessorList.iterator() ;
            while( accessorIter.hasNext() == true )
            {
                Element objAccessor = ( Element )accessorIter.next() ;

                // Each child accessor recurses with the same receiver variable and appends to the
                // same buffer, so sibling calls run in document order.
                generateTreeCode( objAccessor, objVar, expStrBuffer ) ;
            }
        }
    }

    /**
     * Turns a Parameter element into a script expression. Types known to PrimitiveTypeObject go
     * through toJsPrimitive, except char, which is always quoted. Other types are loaded with
     * Class.forName and rendered as a collection builder, a SimpleDateFormat parse, a Character
     * made from the first character, or a constructor call taking the value as a string. A type
     * that cannot be loaded is logged and gives null.
     */
    static String deriveValue( Element valueElement )
    {
        String valueValue = valueElement.getAttributeValue( "value" ) ;
        String valueType = valueElement.getAttributeValue( "type" ) ;
        Class valueTypeClass = PrimitiveTypeObject.getPrimitiveWrapperClass( valueType ) ;

        if( valueTypeClass == null )
        {
            try
            {
                valueTypeClass = Class.forName( valueType ) ;
            }
            catch ( ClassNotFoundException cnfe )
            {
                EJBDataSourceLoader.m_Log.error( "EJBDataSourceLoader::deriveValue() error: ", cnfe ) ;
                return( null ) ;
            }

            if( CollectiveTypeObject.isCollectable( valueTypeClass ) )
            {
                return( getCollectiveList( valueTypeClass, valueValue ) ) ;
            }
            else if( valueTypeClass.equals( Date.class ) )
            {
                return( "new java.text.SimpleDateFormat().parse(" + toJsString( valueValue ) + ")" ) ;
            }
            else if( valueTypeClass.equals( Character.class ) )
            {
                // An empty value makes charAt(0) throw.
                return( "new java.lang.Character(" + toJsString( String.valueOf( valueValue.charAt( 0 ) ) ) + ")" ) ;
            }
            else
            {
                // Example: type java.math.BigDecimal with value 1.5 gives new
                // java.math.BigDecimal("1.5").
                return( "new " + valueType + "(" + toJsString( valueValue ) + ")" ) ;
            }
        }

        if( valueTypeClass.equals( char.class ) )
        {
            return( toJsString( valueValue ) ) ;
        }
        else
        {
            return( toJsPrimitive( valueValue ) ) ;
        }
    }

    /**
     * Emits an immediately invoked function that splits the value on commas. Iterator and
     * Collection types get a TreeSet, so tokens come back sorted and without duplicates, for
     * example b,a,b yields a then b. Any other type gets the StringTokenizer itself, which is an
     * Enumeration.
     */
    private static String getCollectiveList( Class collectableType, String delimValues )
    {
        StringBuffer collectiveCode = new StringBuffer() ;
        collectiveCode.append( "(function(){var stz = new java.util.StringTokenizer(" + toJsString( delimValues ) + ",\",\");" ) ;
        if( collectableType.equals( Iterator.class ) || collectableType.equals( Collection.class ) )
        {
            String code = "var treeSet = new java.util.TreeSet();\n" +
            "while (stz.hasMoreTokens())\n" +
                          "treeSet.add(stz.nextToken());\n" ;
            collectiveCode.append( code ) ;
            if( collectableType.equals( Iterator.class ) )
            {
                collectiveCode.append( "return treeSet.iterator();})()\n" ) ;
            }
            else
            {
                collectiveCode.append( "return treeSet;})()\n" ) ;
            }
        }
        else
        {
            collectiveCode.append( "return stz;})()\n" ) ;
        }
        return( collectiveCode.toString() ) ;
    }

    /**
     * Example: com.x.Customer gives customer and pkg._Order gives order; a name without a dot is
     * used whole, since lastIndexOf returns -1.
     */
    static String deriveVariableName( final String fullObjPath )
    {
        String varName = fullObjPath.substring( fullObjPath.lastIndexOf( '.' )+1 ) ;
        if( varName.startsWith( "_" ) )
        {
            varName = varName.substring( 1 ) ;
        }
        return( varName.toLowerCase( Locale.getDefault() ) ) ;
    }
}
