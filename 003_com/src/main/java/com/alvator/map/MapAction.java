/*
 * Base class for map actions; it hands the map resource bundle and the action name to
 * ElixirAction.
 */
package com.alvator.map;

import com.alvator.arch.ElixirAction;

public abstract class MapAction
    extends ElixirAction
    {
    public MapAction (String name)
        {
        super (I18N.MAP, name);
        }
    }
