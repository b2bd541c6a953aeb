package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
	This is the BasicMapSource class. 
	It has the following attributes:
	<ul>
		<li> url - String</li>
	</ul>

	@see BasicMapSourceSAX
	@see BasicMapSourceSAXOut
*/
public  class BasicMapSource extends MapSource implements IBean{
	/**
	 * Shared by getURL and getConfig. A null value means no url attribute is written.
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
		return "basic-mapsource";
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
		// A null URL is left out rather than written empty. Reading that element back sets the URL
		// to null again.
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
		BasicMapSource copy = (BasicMapSource)super.shallowCopy();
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
		// Config and URL are the same field, so setConfig and setURL overwrite each other.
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
	public BasicMapSource deepCopy() {
		// This always builds a BasicMapSource. A subclass that does not override this gets a copy
		// of this class, not of itself.
		BasicMapSource copy = new BasicMapSource();
		copyInto(copy);
		return copy;

	}

	/**
	 * Inherited state is copied first, then the URL. Overrides in subclasses should call this
	 * before adding their own fields.
	 */
	protected void copyInto(BasicMapSource copy) {
		super.copyInto(copy);
		copy.m_URL = m_URL;

	}


}
