/*
 * Adapts a model link for rendering in lists. Its display name is the link's toString text, and
 * its icon is always the left-to-right arrow from QBLinkView, whatever direction the link is drawn
 * in.
 */
package com.alvator.qb.ui;

import com.alvator.qb.model.QBLink;
import com.alvator.ui.IRenderable;

import javax.swing.Icon;

public class QBLinkTreeNode implements IRenderable
{
    public QBLinkTreeNode(QBLink link)
    {
        m_Link = link;
    }
    public String getName()
    {
        return m_Link.toString();
    }
    public Icon getIcon()
    {
        return QBLinkView.LEFT_RIGHT;
    }
    public QBLink getLink()
    {
        return m_Link;
    }
    private QBLink m_Link;
}
