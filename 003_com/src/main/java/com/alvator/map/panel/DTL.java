/*
 * Listens on the plot's drop target: drags are accepted only while they offer
 * RepositoryExplorer.FILE_FLAVOR, and a drop turns the path into a FileObject through the
 * Repository got from Elixir and hands it, with the drop point, to InteractivePlotPanel.drop.
 */
package com.alvator.map.panel;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

/**
 * Takes a repository file dropped on the plot (its path is the transfer data) to the panel.
 */
class DTL
    implements DropTargetListener
{
    DTL(InteractivePlotPanel panel)
    {
        m_Panel = panel;
    }

    public void dragEnter(DropTargetDragEvent dtde)
    {
        // Entry runs the same flavour test as every later move.
        dragOver(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde)
    {
        if (dtde.isDataFlavorSupported(RepositoryExplorer.FILE_FLAVOR))
            dtde.acceptDrag(dtde.getDropAction());
        else
            dtde.rejectDrag();
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }

    public void dragExit(DropTargetEvent dte)
    {
    }

    public void drop(DropTargetDropEvent dtde)
    {
        Transferable t = dtde.getTransferable();
        if (!t.isDataFlavorSupported(RepositoryExplorer.FILE_FLAVOR))
        {
            dtde.rejectDrop();
            return;
        }
        try
        {
            // acceptDrop must come before getTransferData, as AWT drag and drop requires.
            dtde.acceptDrop(dtde.getDropAction());
            String path = (String) t.getTransferData(RepositoryExplorer.FILE_FLAVOR);
            FileObject fo = Elixir.get(Repository.class).getFile(path);
            m_Panel.drop(fo, dtde.getLocation());
            dtde.dropComplete(true);
        }
        catch (Exception ex)
        {
            Elixir.error("Drop failed", ex);
            // Any failure in reading the data, the lookup or the panel is reported, and the drop
            // is marked failed so the source learns of it.
            dtde.dropComplete(false);
        }
    }

    private final InteractivePlotPanel m_Panel;
}
