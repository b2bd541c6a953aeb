package com.alvator.arch;

import com.alvator.arch.licence.ILicence;
import com.alvator.arch.licence.ILicenceHolder;
import com.alvator.arch.licence.LicenceChangeListener;
import com.alvator.arch.licence.LicenceException;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.i18n.Bundle;
import com.alvator.ui.SwingUtil;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class SplashPanel extends JComponent implements LicenceChangeListener
{
  private static final long serialVersionUID = 1L;

  /**
   * One listener per panel; it also holds the cached flavor array between drag events.
   */
  private DTL m_DTL = new DTL();
  private Image m_Image;
  private Font m_Font = new Font("SansSerif", Font.PLAIN, 12);
  private String m_Build;
  private String m_Copyright;

  static final Logger m_Log = Logger.getLogger(SplashPanel.class);

  public SplashPanel() {
    // The constructor expects IApplication to be registered with Elixir already, because initApp
    // calls its getters directly.
    SwingUtil.setupDropTarget(this, m_DTL);
    initApp();
    // Registering here is what routes licence changes to licenceChanged and so to a repaint.
    Elixir.registerInstance(LicenceChangeListener.class, this);
  }

  public void licenceChanged() {
    repaint();
  }

  private void initApp() {
    IApplication app = Elixir.get(IApplication.class);
    m_Image = app.getSplashImage();
    m_Build = app.getBuild();
    m_Copyright = app.getCopyright();
    repaint();
  }

  public void paintComponent(Graphics g) {
    Dimension sz = getSize();
    g.setColor(Color.white);
    g.fillRect(0, 0, sz.width, sz.height);

    // m_Image is used without a null check, so the application must supply a splash image;
    // centring example: a 500x400 panel with a 300x200 image puts its corner at (100, 100).
    int width = m_Image.getWidth(null);
    int height = m_Image.getHeight(null);
    int x = (sz.width - width) / 2;
    int y = (sz.height - height) / 2;
    g.drawImage(m_Image, x, y, null);

    g.setColor(Color.black);
    g.setFont(m_Font);
    int left = 10;
    int yPos = sz.height - 60;
    if(StringUtil.notEmpty(m_Copyright)) {
      yPos -= 20;
    }
    Locale locale = Locale.getDefault();
    g.drawString(m_Build + " (" + locale + ")", left, yPos);
    yPos += 20;
    if(m_Copyright != null) {
      g.drawString(m_Copyright, left, yPos);
    }

    ILicence license = Elixir.get(ILicenceHolder.class).getLicence();
    if(license != null) {
      try {
        String user = license.getProperty("user");
        String expiry = license.getProperty("expiry");
        String licensedFor = license.getProperty("licensed-for");
        StrBuffer userInfo = new StrBuffer();
        userInfo.append(Bundle.ARCH.getString("SplashPanel.USER"));
        userInfo.append(": ");
        userInfo.append(user);
        // The literal expiry value "none" suppresses the expiry part, leaving only the user text.
        if(!"none".equals(expiry)) {
          userInfo.append("  ");
          userInfo.append(Bundle.ARCH.getString("SplashPanel.LICENSE_EXPIRES"));
          userInfo.append(": ");
          userInfo.append(expiry);
        }
        yPos += 20;
        g.drawString(userInfo.toString(), left, yPos);
        if(StringUtil.notEmpty(licensedFor)) {
          StrBuffer licensedForInfo = new StrBuffer();
          licensedForInfo.append(Bundle.ARCH.getString("SplashPanel.LICENSED_FOR"));
          licensedForInfo.append(": ");
          licensedForInfo.append(licensedFor);
          yPos += 20;
          g.drawString(licensedForInfo.toString(), left, yPos);
        }
      }
      catch (LicenceException ex) {
        // A LicenceException while reading the properties draws one error row with the exception
        // text in the next slot instead of the licence rows.
        yPos += 20;
        g.drawString(Bundle.ARCH.getString("SplashPanel.LICENSE_ERROR") + "  " + ex, left, yPos);
      }
    }
  }

  /**
   * Drop listener whose accepted flavors come from the file types known to RepositoryExplorer,
   * built lazily and cached until the drag leaves.
   */
  private static class DTL implements DropTargetListener, Serializable
  {
    private static final long serialVersionUID = 1L;

    private DataFlavor[] m_FileTypes;

    public DTL() {}

    public void dragEnter(DropTargetDragEvent dtde) {
      // The drag is accepted with the event's own action only when some cached flavor matches;
      // dragOver repeats the same test on every move.
      if(isDataFlavorSupported(dtde) == true) {
        dtde.acceptDrag(dtde.getDropAction());
      }
      else {
        dtde.rejectDrag();
      }
    }

    public void dragOver(DropTargetDragEvent dtde) {
      if(isDataFlavorSupported(dtde) == true) {
        dtde.acceptDrag(dtde.getDropAction());
      }
      else {
        dtde.rejectDrag();
      }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {}

    /**
     * If no flavor matches, the drop is neither accepted nor rejected; otherwise the transfer data
     * is taken as a repository path, resolved to a FileObject and opened, and any exception is
     * logged and rejects the drop.
     */
    public void drop(DropTargetDropEvent dtde) {
      Transferable t = dtde.getTransferable();
      DataFlavor flavor = getDataFlavorSupported(t);
      if(flavor != null) {
        try {
          String path = (String)t.getTransferData(flavor);
          Repository r = Elixir.get(Repository.class);
          FileObject fo = r.getFile(path);
          m_Log.info("open " + fo.getPath());
          IViewModel model = Elixir.get(IViewModel.class);
          model.openFile(fo);
          dtde.acceptDrop(dtde.getDropAction());
          dtde.dropComplete(true);
        }
        catch(Exception ex) {
          m_Log.error("drop failed", ex);
          dtde.rejectDrop();
          dtde.dropComplete(false);
        }
      }
    }

    // forget the cached flavors so the file types are read again on the next drag
    public void dragExit(DropTargetEvent dte) {
      m_FileTypes = null;
    }

    private DataFlavor getDataFlavorSupported(Transferable t) {
      initFileTypes();
      // File types are tried in the order RepositoryExplorer returns them, so the first matching
      // one decides which flavor is read on drop.
      for(int i = 0; i < m_FileTypes.length; i++) {
        if(t.isDataFlavorSupported(m_FileTypes[i]) == true) {
          return m_FileTypes[i];
        }
      }
      return null;
    }

    private boolean isDataFlavorSupported(DropTargetDragEvent dtde) {
      initFileTypes();
      for(int i = 0; i < m_FileTypes.length; i++) {
        if(dtde.isDataFlavorSupported(m_FileTypes[i]) == true) {
          return true;
        }
      }
      return false;
    }

    /**
     * The array is rebuilt only while null, which after the first build happens only after
     * dragExit clears it.
     */
    private void initFileTypes() {
      if(m_FileTypes == null) {
        RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
        List<DataFlavor> list = new ArrayList<DataFlavor>();
        for(FileType type : re.getFileTypes()) {
          list.add(type.getFlavor());
        }
        m_FileTypes = new DataFlavor[list.size()];
        list.toArray(m_FileTypes);
      }
    }
  }
}
