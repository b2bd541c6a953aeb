/*
 * Administers the runtime's repository, which is looked up from ReportRuntime on every call.
 * Repository XML is parsed with JDOM and its file systems are loaded into the repository. File
 * systems can be added by local path, jar file or factory type, and each new one is granted access
 * for all principals when the repository is secured. Refresh and remove clear the engine's RML
 * cache afterwards. Listing walks the repository tree to collect report or data source paths. Most
 * failures are logged rather than thrown.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.arch.security.AllPrincipal;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import com.alvator.report2.runtime.IReportAdmin;
import com.alvator.repository.ERFileSystem;
import com.alvator.repository.ERRepository;
import com.alvator.repository.FileSystemFactory;
import com.alvator.repository.ISecureRepository;
import com.alvator.repository.RepositoryUtil;
import com.alvator.repository.jar.JarFileSystem;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportAdminImpl implements IReportAdmin
{
  public ReportAdminImpl()
  {
  }
  
  /**
   * Parse errors are logged and rethrown as IOException; I/O errors from reading the file pass
   * through unchanged.
   */
  public void loadRepository(File repositoryXML)
      throws IOException
  {
    try {
      SAXBuilder sb = new SAXBuilder();
      // do not resolve external entities
      sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = sb.build(repositoryXML);        
      // ReportRuntime must already be set up by the factory's init for this lookup to work.
      Repository r = ReportRuntime.get(Repository.class);
      RepositoryUtil.loadFileSystems(doc, r);
    } catch (JDOMException ex) {
    	  String msg = "JDOMException, repository.xml not loaded, filesystem not setup. File path, " +
    	      repositoryXML.getAbsolutePath() + "," + ex.getMessage();
    	  // The stack trace is logged only when debug is on, so normal logs carry just the
    	  // message.
    	  if (m_Log.isDebugEnabled()) {
    	    m_Log.warn(msg, ex);    		  
    	  } else {
    	    m_Log.warn(msg);
    	  }
        // Only the exception's text is kept; the JDOMException is not attached as the cause.
        throw new IOException(ex.toString());
    }
  }

  /**
   * Same steps as the File overload, but the error message has no path because a stream has none.
   */
  public void loadRepository(InputStream repositoryXML)
      throws IOException
  {
    try {
      SAXBuilder sb = new SAXBuilder();
      // do not resolve external entities
      sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = sb.build(repositoryXML);        
      Repository r = ReportRuntime.get(Repository.class);
      RepositoryUtil.loadFileSystems(doc, r);
    } catch (JDOMException ex) {
  	  String msg = "JDOMException, repository.xml inputStream not loaded, filesystem not setup. "
          + ex.getMessage();
  	  if (m_Log.isDebugEnabled()) {
  		m_Log.warn(msg, ex);
  	  } else {
  		m_Log.warn(msg);
  	  }
      throw new IOException(ex.toString());
    }        
  }

  /**
   * Names come back in the repository's order; with no file systems the array is empty.
   */
  public String[] getFileSystems()
  {
    Repository r = ReportRuntime.get(Repository.class);
    List<FileSystem> list = r.getFileSystems();
    String[] ret = new String[list.size()];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = list.get(i).getName();
    }
    return ret;
  }
  
  /**
   * A root path that does not exist is logged and ignored, so the caller gets no exception.
   */
  public void addLocalFileSystem(String name, String root)
  {
    m_Log.info("Add local filesystem, " + name + ", root path: " + root); 
    File rootFile = new File(root);
    if (!rootFile.exists()) {
      m_Log.error("Unable to add local filesystem, file may not exist: " + root);
    } else {
      LocalFileSystem fs = new LocalFileSystem(rootFile);
      fs.setName(name);
      Repository r = ReportRuntime.get(Repository.class);
      ((ERRepository)r).addFileSystem(fs);
      // On a secured repository the new file system is opened to all principals.
      if (r instanceof ISecureRepository) {
        ((ISecureRepository)r).addAccess(fs, new AllPrincipal());
      }
    }
  }  
  
  /**
   * An IOException from opening the jar is logged and swallowed, and the file system is not added.
   */
  public void addJarFileSystem(String name, String jarFile)
  {
    try {
      m_Log.info("Add jar filesystem, " + name + ", jar file: " + jarFile); 
      JarFileSystem jfs = new JarFileSystem(new File(jarFile));
      jfs.setName(name);
      Repository r = ReportRuntime.get(Repository.class);
      ((ERRepository)r).addFileSystem(jfs);
      if (r instanceof ISecureRepository) {
        ((ISecureRepository)r).addAccess(jfs, new AllPrincipal());
      }
    } catch (IOException ex) {
      m_Log.error("addJarFileSystem(" + name + "," + jarFile + "): " + ex, ex);
    }
  }
  
  /**
   * The factory picks the file system class by type, and the config string is passed to it
   * unparsed. An IOException is logged and swallowed.
   */
  public void addFileSystem(String type, String name, String config)
  {
    try {
      m_Log.info("Add filesystem type=" + type + ": " + name + ", config: " + config);
      ERFileSystem fs = FileSystemFactory.newFileSystem(type);
      fs.setName(name);
      fs.setConfiguration(config);
      Repository r = ReportRuntime.get(Repository.class);
      ((ERRepository)r).addFileSystem(fs);
      if (r instanceof ISecureRepository) {
        ((ISecureRepository)r).addAccess(fs, new AllPrincipal());
      }
    } catch (IOException ex) {
      m_Log.error("addFileSystem(" + type + "," + name + "," + config + "): " + ex, ex);
    }    
  }
  

  /**
   * Unknown names only log a warning.
   */
  public void refreshFileSystem(String name)
  {
    m_Log.info("Refresh filesystem,  " + name); 
    Repository r = ReportRuntime.get(Repository.class);
    FileSystem fs = r.getFileSystem(name);
    if (fs != null) {
      ((ERFileSystem)fs).refresh();
      // Cached reports may come from the old contents, so the cache is cleared after the refresh.
      clearRMLInstanceCache();
    } else {
      m_Log.warn("Unable to refresh fileSystem, it does not exist, " + name);
    }
  }
  
  public void removeFileSystem(String name)
  {
    m_Log.info("Remove filesystem,  " + name);
    Repository r = ReportRuntime.get(Repository.class);
    FileSystem fs = r.getFileSystem(name);
    if (fs != null) {
      ((ERRepository)r).removeFileSystem(fs);
      // Cleared so that no cached report from the removed file system is returned.
      clearRMLInstanceCache();
    } else {
      m_Log.warn("Unable to remove fileSystem, it does not exist, " + name);
    }
  }

  
  /**
   * Returns the paths of all rml files in the named file system; an unknown name gives an empty
   * array and a warning.
   */
  public String[] getReportNames(String fileSystem)
  {
    List<String> names = new ArrayList<String>();
    Repository r = ReportRuntime.get(Repository.class);
    FileSystem fs = r.getFileSystem(fileSystem);
    if (fs != null) {
      buildNames(fs.getRoot(), names, false);
    } else {
      m_Log.warn("Unable to get reports in fileSystem, it does not exist, " + fileSystem);
    }    
    String[] ret = new String[names.size()];
    names.toArray(ret);
    return ret;
  }
  
  /**
   * Like getReportNames but also includes ds files.
   */
  public String[] getFileNames(String fileSystem)
  {
    List<String> names = new ArrayList<String>();
    Repository r = ReportRuntime.get(Repository.class);
    FileSystem fs = r.getFileSystem(fileSystem);
    if (fs != null) {
      buildNames(fs.getRoot(), names, true);
    } else {
      m_Log.warn("Unable to get reports in fileSystem, it does not exist, " + fileSystem);
    }    
    String[] ret = new String[names.size()];
    names.toArray(ret);
    return ret;
  }
  
  /**
   * Depth-first walk in child order: folders recurse and files are filtered by extension. With
   * includeDS false, a folder holding a.rml and b.ds adds only a.rml's path.
   */
  private void buildNames(FileObject fo, List<String> names, boolean includeDS)
  {
    if (fo.isFolder()) {
      FileObject[] fos = fo.getChildren();
      for (int i = 0; i < fos.length; i++) {
        buildNames(fos[i], names, includeDS);
      }
    } else if ("rml".equals(fo.getExtension())) {
      names.add(fo.getPath());
    } else if ("ds".equals(fo.getExtension()) && includeDS) {
      names.add(fo.getPath());
    }    
  }
  
  /**
   * Static, so admin operations can clear the cache without holding an engine instance.
   */
  protected static void clearRMLInstanceCache()
  {
    if (m_Log.isDebugEnabled()) m_Log.debug("Clear RML Cache.");
    ReportEngineImpl.clearRMLInstanceCache();
  }
  
  public static final Logger m_Log = Logger.getLogger(ReportAdminImpl.class);
}
