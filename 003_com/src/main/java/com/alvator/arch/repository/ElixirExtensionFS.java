package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.security.AllPrincipal;
import com.alvator.repository.ERRepository;
import com.alvator.repository.ISecureRepository;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Registers an Elixir extension JAR as a file system in the repository.
 */
public class ElixirExtensionFS {
  /**
   * BuildJarWizard names this class in the JAR's Elixir-Extension manifest line.
   */
  public ElixirExtensionFS(JarFile jar) throws IOException {
    try {
      Repository repository = Elixir.get(Repository.class);
      ExtFileSystem ext = new ExtFileSystem();
      // Hide our class file so it is not listed in the repository tree
      ext.hide("com/alvator/arch/repository/ElixirExtensionFS.class");
      File thisJar = new File(jar.getName());
      ext.setFile(thisJar);
      ((ERRepository) repository).addFileSystem(ext);
      if (repository instanceof ISecureRepository) {
        ((ISecureRepository) repository).addAccess(ext, new AllPrincipal());
      }
    } catch (IOException ex) {
      // The failure is logged and rethrown, and the file system may not have been added.
      m_Log.error("Can't load " + jar.getName(), ex);
      throw ex;
    }
  }

  private static final Logger m_Log = Logger.getLogger(ElixirExtensionFS.class);
}
