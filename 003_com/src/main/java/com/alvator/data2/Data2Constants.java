package com.alvator.data2;

import org.jdom2.Namespace;

/**
 * Constants shared by the data source definitions and the data stores.
 */
public interface Data2Constants
{
   /** The one namespace of the data source XML. */
   public static final Namespace NS_DATASOURCE =
      Namespace.getNamespace("ds", "http://www.alvator.com/DataSource"); //$NON-NLS-1$ //$NON-NLS-2$
}
