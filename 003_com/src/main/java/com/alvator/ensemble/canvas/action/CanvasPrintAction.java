/*
 * Prints the canvas panel's diagram. The user picks a printer from a dialog centred on the panel,
 * and the chosen service receives the diagram wrapped as a Printable document. One attribute set
 * goes to both the dialog and the print job, so options chosen in the dialog apply to the job.
 */
package com.alvator.ensemble.canvas.action;

import com.alvator.arch.Elixir;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.CanvasPrintable;
import com.alvator.ensemble.canvas.ICanvasPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.SwingUtilities;

public class CanvasPrintAction extends EnsembleAction
{
	public CanvasPrintAction(ICanvasPanel cp)
	{
		super("CanvasPanel.Print");

		m_CanvasPanel = cp;
	}

	public void actionPerformed(ActionEvent ev)
	{
		HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();

		//
		// Prompt the user of the printer to use
		//
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		// Only services that accept Printable documents are offered, and the default service is
		// preselected.
		PrintService[] pss = PrintServiceLookup.lookupPrintServices(flavor, null);
		PrintService defaultps = PrintServiceLookup.lookupDefaultPrintService();
		Component panel = m_CanvasPanel.getComponent();
		Dimension sz = panel.getSize();
		Point pt = new Point(0, 0);
		SwingUtilities.convertPointToScreen(pt, panel);
		// Places the dialog's corner 200 pixels up and left of the panel's centre. For an 800x600
		// panel whose top-left is at screen point (100, 50), the corner goes to (300, 150).
		pt.x += (sz.width / 2) - 200;
		pt.y += (sz.height / 2) - 200;

		PrintService ps = ServiceUI.printDialog(null, pt.x, pt.y, pss, defaultps, flavor, aset);
		// A null service means the dialog was cancelled, and nothing is printed.
		if (ps != null)
		{
			DocPrintJob dpj = ps.createPrintJob();
			Doc doc = new SimpleDoc(new CanvasPrintable(m_CanvasPanel.getDiagram()), DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
			try
			{
				dpj.print(doc, aset);
			}
			catch(PrintException ex)
			{
				Elixir.error(I18N.ENSEMBLE.getString("CanvasPrintAction.PRINT_ERROR"), ex);
			}
		}
	}

	private ICanvasPanel m_CanvasPanel;
}
