package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
	This is the Font class. 
	It has the following attributes:
	<ul>
		<li> font-family - String</li>
		<li> font-bold - boolean</li>
		<li> font-italic - boolean</li>
		<li> font-color - String</li>
		<li> font-size - int</li>
	</ul>

	@see FontSAX
	@see FontSAXOut
*/
public  class Font implements IBean{
 	private static Logger m_Log = Logger.getLogger (Font.class);
 	protected String m_Family;
 	protected boolean m_Bold;
 	protected boolean m_Italic;
 	protected String m_Color;
 	protected int m_Size;
 	/**
 	 * Set by loaded() and never copied, so shallow and deep copies start as not loaded.
 	 */
 	protected boolean m_IsLoaded;
   

 	protected static void logError(String msg) { m_Log.error(msg); }
	@SuppressWarnings ("unused")
	protected static void logError(String msg, Throwable t) { m_Log.error(msg,t); }	
  @SuppressWarnings ("unused")
	protected static void logInfo(String msg) { m_Log.info(msg); }  


	/**
		Return whether or not a method is hidden or not.
	*/
	public static boolean isHidden(String methodName) {
		return false;
	}

	/**
	 * These defaults last only until a reader runs. FontSAX replaces family and colour with null
	 * when those attributes are absent.
	 */
	public Font() {
		m_Family = "SansSerif";
		m_Color =  "Black";
		m_Size = 12;
		
	}



	/**
			*		Return the tag name for this IBean.
			*/
	public String getTagName() {
		return "font";
	}


	/**
		When a bean is loaded, additional processing may need to be performed
		on it after it is created.
	*/
	public void loaded() {
		m_IsLoaded = true;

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
	public void copyAttrs(Element out) {
		if (m_Family != null) {
			out.setAttribute("font-family", m_Family);
		}

		// Bold and italic are always written, as "Yes" or "No", which FontSAX reads back.
		out.setAttribute("font-bold", m_Bold ? "Yes" : "No");
		out.setAttribute("font-italic", m_Italic ? "Yes" : "No");

		if (m_Color != null) {
			out.setAttribute("font-color", m_Color);
		}

		// Size is always written as a plain integer with no unit.
		out.setAttribute("font-size", Integer.toString(m_Size));
		
	}


		/**
			*		Create a shallow copy of this bean.

			*/
	public Object shallowCopy() throws InstantiationException, IllegalAccessException{
		// Creates the runtime class, so subclasses copy to their own type. It needs a public
		// no-argument constructor.
		Font copy = (Font)this.getClass().newInstance();
		copy.m_Family = this.m_Family;
		copy.m_Bold = this.m_Bold;
		copy.m_Italic = this.m_Italic;
		copy.m_Color = this.m_Color;
		copy.m_Size = this.m_Size;

		return copy;
		
		
	}



	/**
	 * AWT fonts carry no colour, so colour is fixed to "Black". The family comes from getName.
	 */
	public Font(java.awt.Font f) {
		m_Family = f.getName();
		m_Bold = f.isBold();
		m_Italic = f.isItalic();
		m_Size = f.getSize();
		m_Color = "Black";
	}

	public java.awt.Font getAWTFont() {
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();

		map.put(TextAttribute.FAMILY,m_Family);
		// TextAttribute.SIZE takes a Float, so size 12 becomes 12.0f.
		map.put(TextAttribute.SIZE,new Float(m_Size));
		map.put(TextAttribute.WEIGHT,m_Bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		// Italic maps to oblique, the only slanted posture constant in TextAttribute.
		map.put(TextAttribute.POSTURE,m_Italic ?  TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR );

		return new java.awt.Font(map);
	}

	/**
		Get the value of Family.

		@return Value of Family.
	*/
	public String getFamily() {
		return m_Family;
	}
	
  
	/**
		Set the value of Family.
		@param v  Value to assign to Family.
	*/
	public void setFamily(String  v) {
		this.m_Family = v;
	}
	

	/**
		Get the value of Bold.

		@return Value of Bold.
	*/
	public boolean isBold() {
		return m_Bold;
	}
	
  
	/**
		Set the value of Bold.
		@param v  Value to assign to Bold.
	*/
	public void setBold(boolean  v) {
		this.m_Bold = v;
	}
	

	/**
		Get the value of Italic.

		@return Value of Italic.
	*/
	public boolean isItalic() {
		return m_Italic;
	}
	
  
	/**
		Set the value of Italic.
		@param v  Value to assign to Italic.
	*/
	public void setItalic(boolean  v) {
		this.m_Italic = v;
	}
	

	/**
		Get the value of Color.

		@return Value of Color.
	*/
	public String getColor() {
		return m_Color;
	}
	
  
	/**
		Set the value of Color.
		@param v  Value to assign to Color.
	*/
	public void setColor(String  v) {
		this.m_Color = v;
	}
	

	/**
		Get the value of Size.

		@return Value of Size.
	*/
	public int getSize() {
		return m_Size;
	}
	
  
		/**
			*		Set the value of Size.
			*		@param v  Value to assign to Size.
			*/
		public void setSize(int v) {
			this.m_Size = v;
		}




	/**
		Make a deep copy of this bean.

	*/
	public Font deepCopy() {
		// Always a Font, even for subclasses. Every field is overwritten, so the constructor
		// defaults do not carry over.
		Font copy = new Font();
		copyInto(copy);
		return copy;
	}


	/**
	 * Copies the same five fields as shallowCopy. A new field must be added to both.
	 */
	protected void copyInto(Font copy) {
  		copy.m_Family = this.m_Family;
  		copy.m_Bold = this.m_Bold;
  		copy.m_Italic = this.m_Italic;
  		copy.m_Color = this.m_Color;
  		copy.m_Size = this.m_Size;

	}


}
