/*
 * A named, serializable source of property values looked up by Name.
 */
package com.alvator.property;

import java.io.Serializable;

public interface IStyle extends Serializable {
    public String getName();
    public Object getValue(Name name);
}
