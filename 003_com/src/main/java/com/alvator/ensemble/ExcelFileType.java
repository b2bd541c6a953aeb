/*
 * Registers .xls workbooks as a repository file type with no view, add or properties action of its
 * own. Opening goes through the external program that the MIME manager maps to "xls". When editing
 * is allowed, the popup also offers DefineDataSource. That action builds an ExcelDataSource
 * pointing at the workbook, saves it as a new .ds file beside it and opens that file. The Elixir
 * services are looked up again on every call, so nothing is cached between calls.
 */
package com.alvator.ensemble;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.IRepositoryActions;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.datasource.excel.ExcelDataSource;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ensemble.images.Icons;
import com.alvator.i18n.Bundle;
import com.alvator.icons.FileIcons;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.log4j.Logger;

public class ExcelFileType extends FileType {
  
  public final static String MIME_TYPE = "application/vnd.ms-excel";

  public ExcelFileType() {
    super("Microsoft Excel", "xls", Icons.DATASOURCE, RepositoryExplorer.FILE_FLAVOR);
  }
  
  public String getMimeType() {
    return MIME_TYPE;
  }  
  
  public Action getAddAction(FileObject parent) {  
    return null;
  }

  public Action getPropertiesAction(FileObject fo) {
    return null;
  }
  
  /**
   * Returns the external-open action for the workbook. If the MIME manager has no entry for "xls",
   * it returns null and the file has no default action.
   */
  public Action getDefaultAction(FileObject fo) {
    IMIMEManager mgr = Elixir.get( IMIMEManager.class );
    
    MIMEEntry entry = mgr.getEntryForFilename("xls");
    
    if (entry != null) {
      IRepositoryActions actions = Elixir.get(IRepositoryActions.class);
    
      return actions.getOpenExternalAction(fo, entry);
    }
    
    return null;
  }
  
  /**
   * The popup holds the external-open action, plus DefineDataSource when EnsembleOptions reports
   * editing. Each action is enabled only if the product is licensed. With no MIME entry the result
   * is an empty array rather than null.
   */
  public Action[] getPopupActions(FileObject fo) {
    IMIMEManager mgr = Elixir.get( IMIMEManager.class );
    Action[] ret;
    
    MIMEEntry entry = mgr.getEntryForFilename("xls");
    
    if (entry != null) {
      IRepositoryActions actions = Elixir.get(IRepositoryActions.class);
    
      if (EnsembleOptions.isEditable())
        ret = new Action[]{actions.getOpenExternalAction(fo, entry), new DefineDataSource(fo)};
      else
        ret = new Action[]{actions.getOpenExternalAction(fo, entry)};
      
      boolean licensed = EnsembleOptions.isLicensed();
      
      for (int i = 0; i < ret.length; i++)
        ret[i].setEnabled(licensed);
    }
    else
      ret = new Action[0];
    
    return ret;
  }
                                 
  public IPanelView createView(FileObject fo) {
    return null;  
  }
  
  public Icon getRenderableIcon() {
    return FileIcons.getIcon("xls");
  }
  
  protected final static Logger m_Log = 
    Logger.getLogger(ExcelFileType.class);
  
  protected static class DefineDataSource extends EnsembleAction {
    
    private FileObject m_FileObject;
    
    public DefineDataSource(FileObject fo) {
      super("Repository.DefineExcelDataSource");
      
      m_FileObject = fo;
    }
    
    public void actionPerformed(ActionEvent ev) {
      m_Log.info("define datasource " + m_FileObject.getPath());
      
      // The schema is inferred before any file is created, so if inference throws, no .ds file is
      // left behind.
      ExcelDataSource ds = new ExcelDataSource();
      
      ds.setHeaderRow(1);
      ds.setRange("=");
      ds.setURL("repository:" + m_FileObject.getPath());
      ds.inferSchema();
      
      try {
        FileObject parent = m_FileObject.getParent();
        String name = FileUtil.getNameWithoutExtension( m_FileObject.getName() );
        FileObject child = getNewChild(parent, name);
        
        // name might be reset!!
        name = FileUtil.getNameWithoutExtension( child.getName() );

        ds.setName(name);        
        
        DSUtil.save( child, ds );
        
        IViewModel vm = Elixir.get(IViewModel.class);
      
        vm.openFile(child);
      }
      catch (IOException ex) {
        Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), ex);
      }
    }
    
    /**
     * Finds the first free .ds name beside the workbook and creates that file. For "sales" it
     * tries sales.ds, then sales2.ds, sales3.ds and so on, never sales1.ds.
     */
    private static FileObject getNewChild(FileObject parent, String name) 
        throws IOException {
      int idx = 2;
      String test = name + ".ds";
      
      while(true) {
        FileObject child = parent.getChild(test);
        
        if (child == null)
          return parent.createData(test);
        
        test = name + idx + ".ds";
        idx++;
      }
    }
  }
}
