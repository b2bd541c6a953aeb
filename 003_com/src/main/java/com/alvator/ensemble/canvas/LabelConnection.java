package com.alvator.ensemble.canvas;

import com.alvator.canvas.corego.Connection;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;

import java.awt.Point;

/**
 * A connection end bound to one input or output of an InOutGO. Its point is always that IO's tip.
 */
public class LabelConnection extends Connection
{
	protected InOutGO.IOBase m_IO;

	public LabelConnection(InOutGO go, InOutGO.IOBase io)
	{
		super(go);
		if (io == null)
			throw new IllegalArgumentException("LabelConnection IOBase null");	
		m_IO = io;
	}

	public InOutGO.IOBase getIOBase()
	{
		return m_IO;
	}

	@Override
	public Point getPoint()
	{
		return m_IO.getTip();
	}

	/**
	 * Dropping the end on another InOutGO with a port of the end's kind rebinds it to that GO.
	 * Otherwise it stays on the current GO and port. The end stays an In or an Out, matching its previous kind.
	 */
	@Override
	public void setPoint(Point pt)
	{
		InOutGO go = getGO(pt);
		if (go == null)
			go = (InOutGO)m_GO;

		InOutGO.IOBase io;
		if (m_IO instanceof InOutGO.In)
			io = go.getIn(pt);
		else
			io = go.getOut(pt);
		// A GO without a port of this kind leaves the end where it was.
		if (io != null) {
			m_GO = go;
			m_IO = io;
		}
	}

	@Override
	public Point snapToEdge(Point pt)
	{
		return m_GO.snapToEdge(pt);
	}

	/**
	 * Returns null when no InOutGO lies under pt.
	 */
	protected InOutGO getGO(Point pt)
	{
		Diagram diagram = m_GO.getDiagram();
		GO go = diagram.shapeAtPoint(pt);
		if (go instanceof InOutGO)
			return (InOutGO)go;
		return null;
	}
}
