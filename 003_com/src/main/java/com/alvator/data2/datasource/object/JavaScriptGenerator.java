/*
 * Builds the text of a script function pushTo(cxt,dl) that reads objects from a Java provider and
 * fills one record per object. generate first reflects over the data class to build a schema and
 * an ordered list of accessor names. It then reflects over the data holder's access method to
 * choose how to iterate its result, and emits one data[i] assignment per accessor, so column i of
 * the schema matches accessor i. The three setters must be called before generate, and getSchema
 * is only filled once generate has run.
 */
package com.alvator.data2.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.ensemble.I18N;
import com.alvator.util.StrBuffer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class JavaScriptGenerator
{
	public void setDataClass(String dataClass)
	{
		m_DataClass = dataClass;
	}

	public void setDataHolder(String dh)
	{
		m_DataHolder = dh;
	}

	/**
    Define the method that returns a data set or iterator (containing the data to be pushed).
    This method is called on the class specified via {@link #setDataHolder(String dh)}, either statically or on a new instance.
     @param pm The name of a no-argument method.
 */

	public void setDataAccessMethod(String pm)
	{
		m_DataAccessMethod = pm;
	}

	/**
	 * Any exception is logged and null is returned, including the one raised when a failed
	 * inference has left the accessor list null. inferSchema must run first because the loop code
	 * reads the accessor list it fills.
	 */
	public String generate()
	{
		inferSchema();

		try
		{
			StrBuffer sb = new StrBuffer();
			sb	.append("function pushTo(cxt,dl)\n{\n")
				.append("dl.startData(this);\n");
			sb.append(genIteratorCode());
			sb	.append("dl.endData(this);\n")
				.append("}");
			return sb.toString();
	     	}
	     	catch(Exception ex)
		{
			Elixir.error("Generate error: " + ex);
			return null;
		}
	}
	
	public DataSchema getSchema()
	{
		return m_Schema;
	}

/**
 * Sets up the object's internal field list according to the no-argument, non-void methods
 * of the class specified via {@link #setDataClass(String dataClass)}.
 */

	private void inferSchema()
	{
		List <String> sigs = new ArrayList<String>();
		Method[] mtds ;
		try
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class <?> selectedClass = cl.loadClass(m_DataClass);
			// getMethods returns public methods including inherited ones, so accessors such as
			// getClass and hashCode also pass the filters below; getClass becomes the field Class.
			mtds = selectedClass.getMethods();
			SchemaBuilder sb = new SchemaBuilder(true);
			
			for(int i=0;i<mtds.length;i++)
			{
				Method mth = mtds[i];
				if(mth.getReturnType() ==  void.class) continue;
				if(mth.getParameterTypes().length>0) continue;
				// The accessor name and its schema column are added in the same step, which keeps
				// index i of both aligned for the generated data[i] lines.
				sigs.add(mth.getName());
				sb.add(	guessFieldName(mth.getName()),
					getDataType(mth.getReturnType()),
					new DataAttributes());
			}
			m_Schema = sb.getSchema();
			m_MethodSigs = new String [sigs.size()];
			sigs.toArray(m_MethodSigs);
		}
		catch (Exception ex)
		{
			// On failure both the schema and the accessor list become null, so getSchema returns
			// null after generate.
			Elixir.error(I18N.ENSEMBLE.getString("Error.CANT_INFER_SCHEMA"), ex);
			m_Schema = null;
			m_MethodSigs = null;
		}
	}

	/**
	 * Strips a leading get or is only when an upper-case letter follows: getName gives Name and
	 * isActive gives Active, while getter and island stay as they are.
	 */
	private static String guessFieldName(String methodName)
	{
		String buff = methodName.replaceFirst("^get([A-Z])","$1");
		return buff.replaceFirst("^is([A-Z])", "$1");
	}

	/**
	 * Boxed Integer, Short, Byte and Long map to LONG, Float and Double map to DOUBLE, and
	 * Character maps to STRING. Any other class, including primitive names such as int, goes to
	 * DataType.getInstance by name.
	 */
	private static DataType getDataType(Class <?> dataTypeClass)
	{
		String className = dataTypeClass.getName();
		if(className.equals("java.lang.Integer"  )) return DataType.LONG;
		if(className.equals("java.lang.Boolean"   ))return DataType.BOOLEAN;
		if(className.equals("java.lang.Float"     )) return DataType.DOUBLE;
		if(className.equals("java.lang.Double"    )) return DataType.DOUBLE;
		if(className.equals("java.lang.Long"      )) return DataType.LONG;
		if(className.equals("java.lang.Short"     )) return DataType.LONG;
		if(className.equals("java.lang.Character" )) return DataType.STRING;
		if(className.equals("java.lang.Byte"      )) return DataType.LONG;
		return DataType.getInstance(className);
	}

	private String genIteratorCode() throws Exception
	{
		// Keeps the text after the last dot, so a.b.Provider gives Provider; with no dot
		// lastIndexOf is -1 and the whole name is kept.
		String shortNameProviderClass = m_DataHolder.substring(m_DataHolder.lastIndexOf('.')+1);
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// The class is loaded without initialization, only to inspect the access method's return
		// type and whether the method is static.
		Class <?> dip = Class.forName(m_DataHolder,false,cl);
		Method mth= dip.getMethod(m_DataAccessMethod);
		Class <?> di = mth.getReturnType();
		boolean isStatic = Modifier.isStatic(mth.getModifiers());
		StrBuffer sb = new StrBuffer();
		sb.append("importClass(Packages." + m_DataHolder + ");\n");
		// A static method is called on the class; otherwise the script first builds an instance
		// through a no-argument constructor.
		if(isStatic)
		{
			sb.append("var dIter = "+shortNameProviderClass+"." + m_DataAccessMethod +"();\n");
		}
		else
		{
			sb.append("var dIter =new "+shortNameProviderClass+"()." + m_DataAccessMethod +"();\n");
		}

		String getNext = null;

		// The iteration style is chosen from the declared return type: a Collection is turned into
		// an Iterator inside the script, while an Iterator or Enumeration is walked directly.
		if( Enumeration.class.isAssignableFrom(di))
		{
			sb.append("while (dIter.hasMoreElements())\n");
			getNext = "dIter.nextElement()";
		}
		if (Collection.class.isAssignableFrom(di))
		{
			sb.append("dIter = dIter.iterator();\n");
			sb.append("while (dIter.hasNext())\n");
			getNext = "dIter.next()";
		}
		else if (Iterator.class.isAssignableFrom(di))
		{
			sb.append("while (dIter.hasNext())\n");
			getNext = "dIter.next()";
		}
		sb.append("{\n");
		// this is the object the script's pushTo is called on; ObjectDataSource.pushTo passes
		// itself, and its newRecordInstance gives an array sized to its schema.
		sb.append("\trec = this.newRecordInstance();\n");
		sb.append("\tdata = rec.getData();\n");
		sb.append("\tdataObj = "+getNext + ";\n");
		for (int i=0;i<m_MethodSigs.length;i++)
		{
			sb.append(" data[" + i + "] = dataObj." +  m_MethodSigs[i]  +"();\n");
		}
		sb.append("\tdl.processRecord(rec);\n");
		sb.append("}\n");
		return sb.toString();
	}

    	private String m_DataAccessMethod = "";
	private String m_DataClass;
    	private String m_DataHolder;
	private String[] m_MethodSigs;
	private DataSchema m_Schema;
}
