/*
 * Shows the properties of the current licence, sorted by key and written as key=value lines, and
 * lets the user install a new licence file. A path field, filled by typing or through the dots
 * file chooser, enables the Install button only when it is non-empty. Install reads either the
 * first entry of a .zip file or a plain file, passes the text to IUser.saveLicense, and then
 * reloads the display. The text is loaded when the tab is built and again each time the tab is
 * entered.
 */
package com.alvator.arch.licence;

import com.alvator.arch.Elixir;
import com.alvator.arch.IGlobalTabComponent;
import com.alvator.arch.IUser;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.i18n.Bundle;
import com.alvator.v2.swing.JFileChooserEx;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LicenceTab extends JPanel implements IGlobalTabComponent, ActionListener
{
  private static final long serialVersionUID = -2086929543594143230L;

  private ArchLayout m_Layout = new ArchLayout();
  
  private JTextArea m_TextArea;
  private JTextField m_Filename;
  private JButton m_InstallLicense;
  
  public LicenceTab()
  {
    setLayout(m_Layout);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));  
    
    m_TextArea = SwingFactory.newTextArea("text-contents");
    m_TextArea.setEditable(false);

    m_Filename = SwingFactory.newTextField("file");
    // The listener is given the method name "checkEnabled", so renaming that method means updating
    // this string too.
    m_Filename.getDocument().addDocumentListener(new CodeBlock(this, "checkEnabled"));

    JButton dots = SwingFactory.newDotsButton("dots", this);
    // actionPerformed tells the two buttons apart by their action commands, "dots" and "install".
    dots.setActionCommand("dots");
    
    m_InstallLicense = SwingFactory.newButton("install");
    m_InstallLicense.setActionCommand("install");
    m_InstallLicense.addActionListener(this);
    
    add(SwingFactory.newScrollPane("text", m_TextArea));
    add(SwingFactory.newLabel("file-label"));
    add(m_Filename);
    add(dots);
    add(m_InstallLicense);
    
    Bundle.ARCH_MAP.injectComponents("LicenseTab.", this);

    // The text area fills the top of the panel. Below it sits a row with the label, the path field
    // and the dots button, and the Install button is centred at the bottom.
    m_Layout.stickLeft("text");
    m_Layout.stickRight("text");
    m_Layout.stickTop("text");

    m_Layout.stickBottom("install");
    m_Layout.stickLeft("file-label");
    m_Layout.hCenter("install");
    m_Layout.vCenter("file-label", "file");
    m_Layout.putAbove("file", "install", 5);
    m_Layout.putAbove("dots", "install", 5);
    m_Layout.stickRight("dots");
    // The dots button takes the height of the path field so the two line up.
    m_Layout.setHeight("dots", "file");
    m_Layout.putRight("file", "file-label", 10);
    m_Layout.putLeft("file", "dots");

    // This line fixes the bottom edge of the text area to the top of the path row.
    m_Layout.putAbove("text", "file");
    
    // This call sets the initial button state, because the document listener only fires on later
    // edits.
    checkEnabled();
    loadText();
  }

  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    if ("dots".equals(command))
    {
      JFileChooserEx fc = new JFileChooserEx();
      // The path field is changed only when the user approves a file. Setting the text also
      // triggers the document listener.
      if (fc.showOpenDialog(this) == JFileChooserEx.APPROVE_OPTION)
      {
        File f = fc.getSelectedFile();
        m_Filename.setText(f.getAbsolutePath());
        checkEnabled();
      }
    }
    else if ("install".equals(command))
    {
      installLicense();
    }
  }
  
  public JComponent getComponent()
  {
    return this;
  }

  public String getName()
  {
    return Bundle.ARCH.getString("LicenseTab.TITLE");
  }

  public String getMessage()
  {
    return Bundle.ARCH.getString("LicenseTab.MESSAGE");
  }

  public void performFinish() { }

  /**
   * Only the exact, case-sensitive property name "Licence" belongs to this tab.
   */
  public boolean containsProperty(String name)
  {
    return "Licence".equals(name);
  }

  /**
   * Reloading on entry lets the display catch up with a licence installed elsewhere.
   */
  public void entered()
  {
    loadText();
  }

  public void exited() { }

  public void checkEnabled()
  {
    m_InstallLicense.setEnabled(StringUtil.notEmpty(m_Filename.getText()));
  }

  /**
   * Without a licence, the display shows a not-found message. A LicenceException appends "Error: "
   * plus its message after any lines already written.
   */
  private void loadText()
  {
    StringBuffer sb = new StringBuffer();

    ILicenceHolder holder = Elixir.get(ILicenceHolder.class);
    ILicence licence = holder.getLicence();
    if (licence == null)
    {
      sb.append(getNotFoundMessage());
    }
    else
    {
      try
      {
        String keys[] = licence.getKeys();
        // Sorting the keys gives a stable, alphabetical display order.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++)
        {
          String value = licence.getProperty(keys[i]);
          sb.append(keys[i]).append("=").append(value).append('\n');
        }
      }
      catch (LicenceException ex)
      {
        sb.append("Error: ").append(ex.getMessage());
      }
    }

    m_TextArea.setText(sb.toString());
  }

  /**
   * Builds the not-found message with the product's licence name and instructions to supply a
   * licence file. It is protected so subclasses can change the wording.
   */
  protected String getNotFoundMessage()
  {
    StrBuffer sb = new StrBuffer();
    Product p = Elixir.get(Product.class);
    sb.append("No licence found: " + p.getLicenceName());
    sb.append("\n\nEnter the location of the licence file in the field below ");
    sb.append("\nor contact sales@vendor.example to obtain a licence.");
    return sb.toString();
  }
  
  private void installLicense()
  {
    String text = null;
    String name = m_Filename.getText();
    try
    {
      // The suffix test is case-sensitive, so a name ending in ".ZIP" is read as a plain file.
      if (name.endsWith(".zip"))
      {
        ZipFile zf = new ZipFile(name);
        Enumeration<? extends ZipEntry> entries = zf.entries();
        // Only the first entry is read, as UTF-8, and any other entries are ignored. An archive
        // with no entries leaves text null, and null is still passed to saveLicense.
        if (entries.hasMoreElements())
        {
          InputStream is = zf.getInputStream(entries.nextElement());
          StringWriter sw = new StringWriter();
          InputStreamReader in = new InputStreamReader(is, "UTF-8");
          FileUtil.copyStream(in, sw, false);
          in.close();
          
          text = sw.toString();
        }
      }
      else
      {
        File f = new File(name);
        text = FileUtil.load(f);
      }
      
      IUser user = Elixir.get(IUser.class);
      user.saveLicense(text);
    }
    catch (Exception ex)
    {
      // Read and save failures are reported, and loadText below still runs, so the display always
      // shows the licence that is currently held.
      Elixir.error(Bundle.ARCH.getString("LicenseTab.ERROR_READING_LICENSE"), ex);
    }
    loadText();
  }
}
