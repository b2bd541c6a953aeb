/*
 * Reads and writes the XML form of a RefDataSource. getDataSource copies name, description,
 * ref-name and scoped into a new source bound to the given manager, and adds one argument for each
 * argument child that has a key. setDataSource writes the same attributes and arguments back,
 * along with the security settings. The scoped flag is true only for the exact text "Yes".
 */
package com.alvator.data2.datasource;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import org.jdom2.Element;

import java.util.Iterator;

/**
 * Definition for a data source that references another data source.
 * 
 * <pre>
 * &lt;datasource type="ref" name="..." description="..." ref-name="..." scoped="Yes|No">
 * &lt;argument key="..." value="..." />
 * &lt;/datasource>
 * </pre>
 */

public class RefDefinition extends DataSourceDefinition
{
	@Override
	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
	{
		// The namespace is compared by URI, so any prefix is accepted.
		if (!"datasource".equals(e.getName()) || (!NS_DATASOURCE.equals(e.getNamespace())))
		{
			throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
		}

		String name        = e.getAttributeValue("name");
		String description = e.getAttributeValue("description");
		String dsname      = e.getAttributeValue(REF_NAME);
		String scoped      = e.getAttributeValue(SCOPED);

		// dsname is null when the ref-name attribute is absent, and it stays unset when the source
		// is written back.
		RefDataSource src = new RefDataSource(name, dsm, dsname);
		src.setDescription(description);
		// Any other value, such as "yes" or a missing attribute, gives false.
		src.setScoped("Yes".equals(scoped));
		
		Iterator<Element> it = e.getChildren(ARGUMENT, NS_DATASOURCE).iterator();
		
		while (it.hasNext())
		{
			Element prop  = it.next();
			String  key   = prop.getAttributeValue(KEY);
			String  value = prop.getAttributeValue(VALUE);

			// An argument without a key is skipped, while one without a value is added with a null
			// value.
			if (key != null)
			{
				src.addArgument(key, value);
			}
		}

		src.setSecurity(loadSecurity(e));
		return src;
	}

	@Override
	public Element setDataSource(IDataSource ds) throws DataException
	{
		if (!(ds instanceof RefDataSource)) throw new IllegalArgumentException("Not a RefDataSource");

		RefDataSource src       = (RefDataSource)ds;
		Element       datasource = defineDataSource(src);
		String        dsName     = src.getDataSourceName();
		String        scoped     = src.isScoped() ? "Yes" : "No";

		// The attribute is always written as "Yes" or "No", so a missing scoped attribute on input
		// comes back as "No".
		datasource.setAttribute(SCOPED, scoped);

		if (dsName != null)
		{
			datasource.setAttribute(REF_NAME, dsName);
		}

		Iterator<Argument> it = src.getArguments().iterator();
		
		while (it.hasNext())
		{
			Argument arg  = it.next();
			Element  prop = new Element(ARGUMENT, NS_DATASOURCE);

			prop.setAttribute(KEY, arg.getName());
			// The value attribute is left out when the value is null, and reading the element back
			// gives null again.
			if (arg.getValue() != null)
			{
				prop.setAttribute(VALUE, arg.getValue());
			}
			datasource.addContent(prop);
		}

		saveSecurity(src.getSecurity(), datasource);
		return datasource;
	}

	public static final String REF_NAME  = "ref-name";
	public static final String ARGUMENT  = "argument";
	public static final String KEY       = "key";
	public static final String VALUE     = "value";
	public static final String SCOPED    = "scoped";
}
