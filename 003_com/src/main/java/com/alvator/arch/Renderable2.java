/*
 * Holds a name and an icon that are fixed in the constructor, and returns them unchanged as the
 * renderable name and icon.
 */
package com.alvator.arch;

import javax.swing.Icon;

public class Renderable2 implements IRenderable2 {
    public Renderable2(String name, Icon icon) {
        m_Name = name;
        m_Icon = icon;
    }
    public String getRenderableName() {
        return m_Name;
    }
    public Icon getRenderableIcon() {
        return m_Icon;
    }
    
    private final String    m_Name;
    private final Icon      m_Icon;
}
