package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
	This is the DSMapSource class. 
	It has the following attributes:
	<ul>
		<li> url - String</li>
	</ul>

	@see DSMapSourceSAX
	@see DSMapSourceSAXOut
*/
public  class DSMapSource extends MapSource implements IBean{
	/**
	 * Shared by getURL and getConfig. When null, copyAttrs and the outputter write no url
	 * attribute.
	 */
	protected String m_URL;


	/**
		Return whether or not a method is hidden or not.
	*/
	public static boolean isHidden(String methodName) {
		return false;
	}

	/**
		Return the tag name for this IBean.
	*/
	public String getTagName() {
		return "ds-mapsource";
	}

	/**
		When a bean is loaded, additional processing may need to be performed
		on it after it is created.
	*/
	public void loaded() {
	  	super.loaded();
	}

	/**
		When a bean is about to be deleted , it can be disposed of by implementing this method.
		It should also call super.dispose.
	*/
	public void dispose() {
	}

	/**
		Copy the attributes of the bean into an output XML element.
	*/
	@Override
	public void copyAttrs(Element out) {
		// A null URL is left out. Reading the element back leaves it null.
		if (m_URL != null) {
			out.setAttribute("url", m_URL);
		}

		super.copyAttrs(out);

		
	}

	/**
		Create a shallow copy of this bean.

	*/
	@Override
	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		DSMapSource copy = (DSMapSource)super.shallowCopy();
		copy.m_URL = m_URL;


		return copy;
	}

	/**
		Return the configuration.
	*/
	@Override
	public String getConfig() {
		return m_URL;
	}

	/**
		Set the configuration.
	*/
	@Override
	public void setConfig(String config) {
		// Config and URL are one field, so setConfig and setURL overwrite each other.
		m_URL =  config;
		
	}

	/**
		Get the value of URL.
		@return Value of URL.
	*/
	public String getURL() {
		return m_URL;
	}
	
  
	/**
		Set the value of URL.
		@param v  Value to assign to URL.
	*/
	public void setURL(String  v) {
		this.m_URL = v;
	}
	

	/**
		Create a deep copy of this bean.

	*/
	@Override
	public DSMapSource deepCopy() {
		// This always builds a DSMapSource. A subclass that does not override it gets a copy of
		// this class.
		DSMapSource copy = new DSMapSource();
		copyInto(copy);
		return copy;

	}

	/**
	 * The superclass state is copied first, then the URL. Subclass overrides should call this
	 * first.
	 */
	protected void copyInto(DSMapSource copy) {
		super.copyInto(copy);
		copy.m_URL = m_URL;

	}


}
