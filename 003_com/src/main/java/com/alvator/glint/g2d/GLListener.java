/*
 * Turns mouse press-and-release pairs into hyperlink activations. mousePressed records the point,
 * and mouseReleased treats the pair as a click only when it ends near that point. The point is
 * then scaled into the URL map's units, and if a region is hit, an ACTIVATED HyperlinkEvent goes
 * to each registered listener. No event is produced until a map is set with setURLMap.
 */
package com.alvator.glint.g2d;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class GLListener implements MouseListener, MouseMotionListener 
{
    public void setURLMap(URLMap map) 
    {
        m_URLMap = map;
    }
  
    public void addHyperlinkListener(HyperlinkListener hl) 
    {
        m_Listeners.add(hl);
    }

    public void removeHyperlinkListener(HyperlinkListener hl) 
    {
        // List.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        m_Listeners.remove(hl);
    }

    @Override
    public void mousePressed(MouseEvent ev) 
    {
        // A press with any mouse button records the point.
        m_DownPt = ev.getPoint();
    }
  
    @Override
    public void mouseReleased(MouseEvent ev) 
    {
        if (m_DownPt != null) 
        {
            Point pt = ev.getPoint();
      
            // A press at (100,100) released at (104,96) counts as a click; released at (105,100)
            // it does not.
            if (withinRange(m_DownPt, pt)) 
            {
                // A URL string that new URL rejects produces no event and no error.
                try 
                {
                    processClick(pt);
                } catch (MalformedURLException e) 
                {
                }
            }
      
            // Clearing the press point means a release without a fresh press is ignored.
            m_DownPt = null;
        }
    }

    protected boolean withinRange(Point pt1, Point pt2) 
    {
        return (Math.abs(pt1.x - pt2.x) < 5) && (Math.abs(pt1.y - pt2.y) < 5);
    }

    protected void processClick(Point pt) throws MalformedURLException 
    {
        if (m_URLMap != null) 
        {
            // The map holds link areas in drawing units, twenty to a pixel.
            URLMap.URLStruct urlStruct = m_URLMap.getURLStruct(new Point(pt.x * 20, pt.y * 20));
      
            if (urlStruct != null) 
            {
                HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED,
                                                          new URL(urlStruct.getURL()),
                                                          urlStruct.getDescription());
                notifyClick(event);
            }
        }
    }

    private void notifyClick(HyperlinkEvent event) 
    {
        // Listeners are called in the order they were added, on the thread that delivered the
        // mouse event.
        Iterator<HyperlinkListener> it = m_Listeners.iterator();

        while (it.hasNext()) 
        {
            HyperlinkListener listener = it.next();
            listener.hyperlinkUpdate(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev) 
    {
    }

    @Override
    public void mouseExited(MouseEvent ev) 
    {
    }

    @Override
    public void mouseClicked(MouseEvent ev) 
    {
    }

    @Override
    public void mouseMoved(MouseEvent ev) 
    {
    }

    @Override
    public void mouseDragged(MouseEvent ev) 
    {
    }

    private URLMap m_URLMap;
    private Point m_DownPt;
  
    private final List<HyperlinkListener> m_Listeners = new ArrayList<HyperlinkListener>();
}
