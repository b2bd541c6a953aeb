package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaLoader;
import com.alvator.legacy.sav.IModel;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Builds an XMLDataSource from a model, with a URL override and ${key} substitution taken from the
 * properties.
 */
public class XMLDataSourceLoader
  {
  public static final String NAME                = "Name";
  public static final String DATASCHEMA          = "Dataschema";
  /**
   * Column paths and column merges are each stored as one property split on this character.
   */
  public static final char   SEPARATOR           = (char)167;
  public static final String LOCATION            = "Location";
  public static final String ENCODING            = "Encoding";
  public static final String ROOTPATH            = "RootPath";
  public static final String COLUMNFIELDNAMES    = "ColumnFieldnames";
  public static final String COLUMNPATHS         = "ColumnPaths";
  public static final String COLUMNMERGES        = "ColumnMerges";
  public static final String DS_XML_URL          = "elixir.report.ds.xml.url";
  public static final String DS_XML_DATA         = "elixir.report.ds.xml.data";
  public static final String PARAMETER_KEYVALUESET           = "elixir.parameter.keyvalueset";
  public static final String PARAMETER_KEYVALUESET_DELIM     = "elixir.parameter.keyvalueset.delimiter";

  /**
   * Parses alternating keys and values delimited with a separator.
   * A trailing key without a value is dropped.
   *
   * @param parmvalues key and values set
   * @param separator separator value
   * @return HashMap
   */
  protected static HashMap parseKeyValues(String parmvalues,String separator)
      {
   		// StringTokenizer treats every character of separator as a delimiter and skips empty
   		// tokens. "a,1,b,2" gives {a=1, b=2}, and "a,,b" gives {a=b}. A repeated key keeps its
   		// last value.
   		HashMap<String, String> listOfKeyValues = new HashMap<String, String>(2);//key, values
   		StringTokenizer tokenizer = new StringTokenizer(parmvalues,separator);
  		
   		 // parse it into key -> value hashmap
   		 while (tokenizer.hasMoreTokens())
   		     {
   		     String key   = tokenizer.nextToken();
   		     String value = "";
   		     if (tokenizer.hasMoreTokens())
   		         {
   		         value = tokenizer.nextToken();
   		         listOfKeyValues.put(key,value);
   		         }
   		     }
         
   		 return listOfKeyValues;
      }


  public static IDataSource load(IModel model,Properties props)
    throws DataException
    {
  
    // Obtain the key values parameter
    String paramValues = props.getProperty(PARAMETER_KEYVALUESET);
    // Defaults to a comma when no delimiter property is set.
    String separator   = props.getProperty(PARAMETER_KEYVALUESET_DELIM,",");

    HashMap listofKeysValues = null;

    if (paramValues != null)
      listofKeysValues = parseKeyValues(paramValues,separator);
    else
      listofKeysValues = new HashMap();
  	
  	
    String name = model.getPropertyValue(NAME);

    SchemaLoader schemaLoader = new SchemaLoader();
    DataSchema schema = schemaLoader.loadSchema(model.getModel(DATASCHEMA));

    XMLDataSource src = new XMLDataSource(name,schema);
  	
    String url = model.getPropertyValue(LOCATION);

    // override the url from data source model with the url from the properties
    if (props.containsKey(DS_XML_URL))
      url = props.getProperty(DS_XML_URL);

    // Index 0 holds the URL and index 1 the root path; both are substituted in place.
    String[] valuesURLRoot = new String[2];
    valuesURLRoot[0] = url;
    valuesURLRoot[1] = model.getPropertyValue(ROOTPATH);
  	
		// Substitute variables in the url and root path
		processVariableSubtitution(valuesURLRoot,listofKeysValues);

		String v0 = valuesURLRoot[0];
  		
      try { m_Log.debug(valuesURLRoot[0]); src.setURL(v0); }
      catch (Exception ex) { throw new DataException("XMLDataSource load url error",ex); }
      src.setRootXPath(valuesURLRoot[1]);
      
    // Variable substitution for the column xpath nodes
    String[] colPaths = StringUtil.arrayOfSubstrings(model.getPropertyValue(COLUMNPATHS),SEPARATOR);
    processVariableSubtitution(colPaths,listofKeysValues);

    String[] mergeSeparators = StringUtil.arrayOfSubstrings(model.getPropertyValue(COLUMNMERGES),SEPARATOR);
    int count = schema.getColumnCount();
    // colPaths and mergeSeparators need at least as many entries as the schema has columns, or
    // this loop throws ArrayIndexOutOfBoundsException.
    for (int i = 0;i < count;i++)
      {
      // An unrecognised merge name yields a null Merge.
      XMLDataSource.Column col = new XMLDataSource.Column(colPaths[i],Merge.lookup(mergeSeparators[i]));
      src.setColumn(i,col);
      }

    // When the schema has derivatives, the source built from src by the schema loader is returned
    // instead of src.
    if (schemaLoader.hasDerivatives()) return schemaLoader.createDerivativeDataSource(src);
    return src;
    }

  /**
   * Takes the hashmap of listofKeysValues and attempts to replace the varible in the String array ($...)
   * for available mappings of key-->value in the listofKeysValues hashmap if there is any defaultvalue settings.
   *
   * @param values string array of possible variable placeholders.
   * @param map hashmaps of key,value pairs.
   */
  protected static void processVariableSubtitution(String[] values,HashMap map)
    {
    // Elements are replaced in place. A key missing from map with no default leaves its
    // placeholder unchanged.
    VariableSubstitution vs = new VariableSubstitution(new VariableSubstitutionCallback(map));
    for (int i = 0;i < values.length;i++)
      values[i] = vs.substitute(values[i]);
    }

  private static Logger m_Log = Logger.getLogger(XMLDataSourceLoader.class);

  }
