package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IAdaptable;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.i18n.Bundle;
import com.alvator.icons.ArchIcons;
import com.alvator.repository.TreeNode;
import com.alvator.repository.TreeNodeFilter;
import com.alvator.repository.tree.HideBackupFilter;
import com.alvator.ui.FileSaveDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.Wizard;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Provides a wizard that lets the user build a JAR from a file system.
 */
public class BuildJarWizard extends Wizard {
  static final Icon FILE_SYSTEM_ICON = ArchIcons.FILESYSTEM;
  static final String EXT = ".jar";
  // The page for building the JAR
  private final BuildJarPage m_BuildJarPage;

  public BuildJarWizard(FileSystem fs) {
    super(Bundle.ARCH.getString("BuildJarWizard.TITLE"));
    ElixirFrame frame = Elixir.get(ElixirFrame.class);
    // The finally block restores the arrow cursor even if building the page throws.
    frame.setWaitCursor();
    try {
      m_BuildJarPage = new BuildJarPage(fs);
      // setWizard creates the tree and fields, so the page's components are null until this call.
      m_BuildJarPage.setWizard(this);
      m_Pages.add(m_BuildJarPage);
    } finally {
      frame.setArrowCursor();
    }
  }

  public boolean performFinish() {
    return m_BuildJarPage.performFinish();
  }

  /**
   * The page of the wizard for choosing the contents and name of the JAR
   */
  private static class BuildJarPage extends RelativeLayoutWizardPage implements ActionListener, ItemListener {
    // The file system to zip up
    private final FileSystem m_FileSystem;
    // The tree showing the file system
    private RepositoryTree m_Tree;
    // The name of the JAR file
    private JTextField m_JarName;
    // The button used to open a file browser to specify the JAR DIRECTORY/NAME
    private JButton m_Dots;
    // Flag to indicate if we want to build an extension file system
    private JCheckBox m_ExtensionFS;
    // The name to display for the extension file system
    private JTextField m_DisplayName;
    // The set of selected tree nodes to be added to the JAR
    private Set<TreeNode> m_Selections;

    /**
     * Create a Build Jar Page for specifying a directory of a file system to save a JAR
     *
     * @param fs - the file system to build a JAR with
     */
    public BuildJarPage(FileSystem fs) {
      super("JarWizard", null);
      m_FileSystem = fs;
      Bundle.ARCH_MAP.injectObject(null, this, "BuildJarWizard");
      setIcon(BuildJarWizard.FILE_SYSTEM_ICON);
    }

    public boolean canFlipToNextPage() {
      // There is only one page
      return false;
    }

    /**
     * Perform the build of the file system into a JAR file
     *
     * @return true if JAR created successfully and written to JAR file
     */
    public boolean performFinish() {
      JarOutputStream jos = null;
      byte[] buff = new byte[4096];
      try {
        // Create the specified JAR
        File file = new File(m_JarName.getText());
        // If file exists, ask if it is to be overwritten
        if (file.exists()) {
          String title = Bundle.ARCH.getString("BuildJarWizard.TITLE");
          String msg = Bundle.ARCH.getString("BuildJarWizard.OVERWRITE");
          int ret = JOptionPane.showConfirmDialog(m_Component, msg, title, JOptionPane.YES_NO_OPTION);
          // Only an explicit No cancels. Closing the dialog returns CLOSED_OPTION, and the file is
          // then overwritten.
          if (ret == JOptionPane.NO_OPTION) {
            // If overwriting existing file is not desired, then cancel JAR save
            return false;
          }
        }
        // Thin the tree selections to remove backup copies
        TreeNodeFilter filter = new HideBackupFilter();
        // Create the output stream for the JAR
        jos = new JarOutputStream(new FileOutputStream(file));
        // Only selected nodes are written, in HashSet order. A folder entry may therefore come
        // after the entries inside it.
        Iterator<TreeNode> it = m_Selections.iterator();
        while (it.hasNext()) {
          TreeNode node = it.next();
          // Filter out backup nodes
          if (!filter.accept(node)) {
            continue;
          }
          FileObject fo = (FileObject) node.getAdapter(IAdaptable.class);
          // Skip the root of the file system
          if ((fo.getParent()) != null) {
            // Get the name of the FileObject
            // This will be the same as its path value
            String name = fo.getPath();
            // Eliminate the FileSystem (ending at second / character)
            int idx = name.indexOf('/', 1);
            // If there exists a second / character,
            // trim the first part of the path
            if (idx >= 0) {
              name = name.substring(idx + 1);
            }
            if (fo.isFolder()) {
              // A trailing slash marks a directory entry in the ZIP format.
              name += "/";
            }
            // Create the entry to add to the file system
            ZipEntry ze = new ZipEntry(name);
            ze.setTime(fo.lastModified());
            jos.putNextEntry(ze);
            // If we have a file entry, then we need to stream its data
            if (fo.isData()) {
              InputStream is = null;
              try {
                is = fo.getInputStream();
                // Only the input stream is closed here; jos must stay open for the entries that
                // follow.
                FileUtil.copyStream(is, jos);
              } finally {
                if (is != null) {
                  is.close();
                }
              }
            }
            // Done with the file, close its entry
            jos.closeEntry();
          }
        }
        // If the extension file system checkbox is checked
        if (m_ExtensionFS.isSelected()) {
          // Add the ElixirExtensionFS class file to the jar
          String pathName = "com/alvator/arch/repository/ElixirExtensionFS.class";
          String clsName = "com.alvator.arch.repository.ElixirExtensionFS";
          InputStream is = null;
          try {
            is = getClass().getResourceAsStream("/" + pathName);
            // If the class is not on the classpath, neither it nor the manifest is written, yet
            // the method still returns true.
            if (is != null) {
              ZipEntry ext = new ZipEntry(pathName);
              jos.putNextEntry(ext);
              while (true) {
                int len = is.read(buff);
                if (len <= 0) {
                  break;
                }
                jos.write(buff, 0, len);
              }
              jos.closeEntry();
              // Add the manifest file to the jar
              ZipEntry mf = new ZipEntry("meta-inf/Manifest.mf");
              jos.putNextEntry(mf);
              // The writer is flushed but never closed, since closing it would close jos. Lines
              // use the platform separator and default charset.
              PrintWriter pw = new PrintWriter(new OutputStreamWriter(jos));
              // clsName must name the class stored at pathName.
              pw.println("Elixir-Extension: " + clsName);
              // Add an entry for the Display Name
              String displayName = m_DisplayName.getText();
              if (StringUtil.notEmpty(displayName)) {
                pw.println("Display-Name: " + displayName);
              }
              pw.flush();
              jos.closeEntry();
            }
          } finally {
            if (is != null) {
              is.close();
            }
          }
        }
        return true;
      } catch (IOException ex) {
        Elixir.error(Bundle.ARCH.getString("BuildJarWizard.CANT_CREATE"), ex);
        return false;
      } finally {
        // This runs on every path; jos is still null when the user declined to overwrite.
        FileUtil.close(jos);
      }
    }

    public boolean isPageComplete() {
      setError(null);
      boolean ok = true;
      // Only the JAR name is required. An empty selection yields a JAR with no repository entries.
      if (StringUtil.isEmpty(m_JarName.getText())) {
        setError(Bundle.ARCH.getString("BuildJarWizard.JAR_NAME_REQUIRED"));
        ok = false;
      }
      m_Wizard.getContainer().updateMessage();
      return ok;
    }

    public void dispose() {
      if (m_Tree != null) {
        m_Tree.dispose();
      }
      super.dispose();
    }

    public void actionPerformed(ActionEvent ev) {
      FileSaveDialog dlg = new FileSaveDialog();
      dlg.setFilter(EXT, Bundle.ARCH.getString("BuildJarWizard.JAR_FILES"));
      if (dlg.showSaveDialog(m_Component) == JFileChooser.APPROVE_OPTION) {
        String path = dlg.getSelectedFile().getAbsolutePath();
        // The check is case-sensitive, so "x.JAR" becomes "x.JAR.jar".
        if (!path.endsWith(EXT)) {
          path += EXT;
        }
        m_JarName.setText(path);
      }
    }

    public void setWizard(IWizard wizard) {
      super.setWizard(wizard);
      // Add the tree to the page
      m_Tree = new RepositoryTree("BuildJarWizard", m_FileSystem);
      // The renderer, the editor and performFinish all share this one set, so it must not be
      // replaced.
      m_Selections = new HashSet<TreeNode>();
      // Set the cell renderer/editor to use the selections
      m_Tree.setCellRenderer(new SelectableCellRenderer(m_Tree, m_Tree.getRepositoryRenderer(), m_Selections));
      m_Tree.setCellEditor(new SelectableCellEditor(m_Tree, m_Tree.getRepositoryRenderer(), m_Selections));
      m_Tree.setEditable(true);
      m_Tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      m_Component.add("tree", new JScrollPane(m_Tree));
      // Add the JAR name field
      m_JarName = SwingFactory.newTextField("name");
      // Monitor the field so we ensure all content provided
      m_JarName.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
      m_Component.add(m_JarName);
      m_Component.add(SwingFactory.newLabel("name-label"));
      m_Dots = SwingFactory.newDotsButton("dots", this);
      m_Component.add(m_Dots);
      // Add Extension FS
      m_ExtensionFS = SwingFactory.newCheckBox("ext");
      m_ExtensionFS.addItemListener(this);
      m_Component.add(m_ExtensionFS);
      // Add the Display Name
      m_Component.add(SwingFactory.newLabel("dname-label"));
      m_DisplayName = SwingFactory.newTextField("dname");
      // Defaults to the file system's name. It stays disabled until the extension box is checked.
      m_DisplayName.setText(m_FileSystem.getName());
      m_DisplayName.setEnabled(false);
      m_Component.add(m_DisplayName);
      // Translate the labels on the page
      Bundle.ARCH_MAP.injectComponents("BuildJarWizard.", m_Component);
      // Arrange the GUI objects for the page
      stickTop("tree");
      stickLeft("tree");
      stickRight("tree");
      putAbove("tree", "name", 5);
      stickLeft("name-label");
      vCenter("name-label", "name");
      putAbove("name", "ext,dname-label,dname");
      stickRight("dots");
      putAbove("dots", "ext");
      putRight("name", "name-label", 10);
      putLeft("name", "dots");
      setHeight("dots", "name");
      vCenter("ext", "dname");
      vCenter("dname-label", "dname");
      stickBottom("dname");
      stickLeft("ext");
      putRight("dname-label", "ext", 10);
      putRight("dname", "dname-label", 10);
      stickRight("dname");
    }

    public void itemStateChanged(ItemEvent ev) {
      // Enable the Display Name field for editing once "Extension" checkbox checked
      m_DisplayName.setEnabled(m_ExtensionFS.isSelected());
    }
  }
}
