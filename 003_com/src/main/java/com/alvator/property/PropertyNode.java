/*
 * Base of the property tree. Subclasses supply name and label, and the defaults describe a
 * childless, valueless, editable node whose setValue does nothing.
 */
package com.alvator.property;

import java.io.Serializable;

public abstract class PropertyNode implements Serializable {
	abstract public Name getName();
	
	abstract public String getLabel();

	public int getChildCount() {
		return 0;
	}

	public PropertyNode getChild(int idx) {
		return null;
	}

	public PropertyType getType() {
		return PropertyType.NONE;
	}

	public Object getValue() {
		return null;
	}

	public boolean isEditable() {
		return true;
	}

	public void setValue(Object obj) {
	}

	public boolean isExpanded() {
		return false;
	}
	
}
