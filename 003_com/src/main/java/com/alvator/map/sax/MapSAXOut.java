/*
 * Writes map model beans as SAX events in the map namespace. Bean types are mapped to their
 * writers through BeanMap. Plain values such as strings, points, rectangles, JDOM documents and
 * boxed numbers are mapped to writers through a class-keyed table that is filled once in a static
 * block.
 */
package com.alvator.map.sax;

import org.jdom2.Document;
import org.jdom2.Namespace;
import com.alvator.map.model.BeanMap;
import com.alvator.sax.AbstractSAXOut;
import com.alvator.sax.IBaseSAXOut;
import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.delegates.BaseDocumentSAXOut;
import com.alvator.sax.delegates.BaseNumberSAXOut;
import com.alvator.sax.delegates.BasePointSAXOut;
import com.alvator.sax.delegates.BaseRectangleSAXOut;
import com.alvator.sax.delegates.BaseStringSAXOut;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;

public class MapSAXOut extends AbstractSAXOut {

	public static final String URI_MAP = "http://www.alvator.com/ElixirRepertoire/Map"; //$NON-NLS-1$

	public static final Namespace NS_MAP = Namespace.getNamespace("map", URI_MAP); //$NON-NLS-1$

	// --------------------------------------------------------------------------

	public static void process(ContentHandler ch, IBean bean) {
		// The instance is created only for what its construction does and is not kept; this
		// overload never indents.
		new MapSAXOut(ch, bean, false);
	}

	public static void process(ContentHandler ch, IBean bean, boolean isIndenting) {
		new MapSAXOut(ch, bean, isIndenting);
	}

	public static IBeanSAXOut getBeanOutputter(IBean bean) {
		return BeanMap.getSAXOutputter(bean);
	}
	
	// --------------------------------------------------------------------------

	public MapSAXOut(ContentHandler ch, Object bean, boolean isIndenting) {
		super(ch, bean, isIndenting, NS_MAP);
	}

	public Logger getLog() {
		return m_Log;
	}

	protected IBeanSAXOut lookupBeanOutputter(IBean bean) {
		return BeanMap.getSAXOutputter(bean);
	}

	protected IBaseSAXOut lookupBaseOutputter(Object obj) {
		// The lookup uses the exact runtime class, so a subclass of Point or Rectangle, or any
		// type not registered below (Boolean or BigDecimal, for example), gets null.
		return m_BaseOutputters.get(obj.getClass());
	}

	// --------------------------------------------------------------------------

	private static Logger m_Log = Logger.getLogger(MapSAXOut.class);

	private static Map<Class<?>, IBaseSAXOut> m_BaseOutputters = new HashMap<Class<?>, IBaseSAXOut>();

	static {
		// The logger field comes before this block in the source, so static initialization has
		// already set it when the catch block logs.
		try {
			m_BaseOutputters.put(String.class, new BaseStringSAXOut());
			m_BaseOutputters.put(Point.class, new BasePointSAXOut());
			m_BaseOutputters.put(Rectangle.class, new BaseRectangleSAXOut());
			m_BaseOutputters.put(Document.class, new BaseDocumentSAXOut());

			IBaseSAXOut numberOut = new BaseNumberSAXOut();

			// All six boxed number types share one stateless writer instance.
			m_BaseOutputters.put(Double.class, numberOut);
			m_BaseOutputters.put(Float.class, numberOut);

			m_BaseOutputters.put(Long.class, numberOut);
			m_BaseOutputters.put(Integer.class, numberOut);
			m_BaseOutputters.put(Short.class, numberOut);
			m_BaseOutputters.put(Byte.class, numberOut);

		} catch (Exception ex) {
			m_Log.error("Can't initialize outputters: " + ex, ex); //$NON-NLS-1$
		}
	}

}
