/*
 * Selection handle that covers and paints the owning InOutGO's inner rectangle; both methods cast
 * the owner to InOutGO, so it must be one.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.corego.Handle;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Handle for the title bar of the GO
 */
public class TitleHandle extends Handle
{
  public TitleHandle(int id, InOutGO o, int cursorId, boolean moveable)
  {
    super(id, o, cursorId, moveable);
  }

  public RectangleEx getPaintRect()
  {
    return ((InOutGO)getOwner()).getInnerRect();
  }

  public void draw(Graphics2D g)
  {
    RectangleEx rc = ((InOutGO)getOwner()).getInnerRect();

    // The inner two rectangles, at insets 1 and 2, use the enabled or disabled handle colour and
    // are framed by black rectangles at insets 0 and 3.
    if(isMoveable()) g.setColor(HANDLECOLOR);
    else g.setColor(DISABLEDHANDLECOLOR);

    g.drawRect(rc.left + 2, rc.top + 2, rc.width() - 4, rc.height() - 4);
    g.drawRect(rc.left + 1, rc.top + 1, rc.width() - 2, rc.height() - 2);
    g.setColor(Color.black);
    g.drawRect(rc.left, rc.top, rc.width(), rc.height());
    g.drawRect(rc.left + 3, rc.top + 3, rc.width() - 6, rc.height() - 6);
  }
}
