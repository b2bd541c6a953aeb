package com.alvator.arch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.AccessController;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.security.auth.login.Configuration;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ArchLauncher
{
  public static final String ELIXIR_HOME = "elixir.home";
  public static final String ELIXIR_EXT  = "elixir.ext";

  public static final String SECURITY_POLICY = "java.security.policy";
  public static final String AUTH_CONFIG = "java.security.auth.login.config";

  public static void installSecurityManager()
  {
    // Look at the system properties and check if the security manager has
    // already been installed.
    if (System.getSecurityManager() != null)
    {
      System.out.println(
              "Security Manager is already installed from command line options.");
    }
    else    // Security Manager is not installed so we have to install it.
    {
      try
      {
        String seperator = System.getProperty("file.separator");
        File home = getHome();

        // Record the location of the exe4j runtime classes, if present.
        checkExe4jLocation();

        // Load the current policy file ... if there is one.
        loadSecurityPolicy(home, seperator);

        // Only once the required classes are loaded do we install our
        // security manager.
        System.setSecurityManager(new ElxSecurityManager());
      }
      catch (Exception e)
      {
        // Notify user of inability to read the files
        System.err.println("Unknown error accessing files in directory.");
        e.printStackTrace();
        System.exit(-1);
      }
    }
  }

  private static void checkExe4jLocation()
  {
    try
    {
      // If exe4j is not being used then the Exe4JController class will not
      // be present.  We silently ignore that case, but if it is present we
      // store its code source URL in the "exe4jlib.jar" system property.
      Class<?> exe4j = Class.forName("com.exe4j.runtime.Exe4JController");

      URL codesource =  exe4j.getProtectionDomain().
              getCodeSource().getLocation();

      System.setProperty("exe4jlib.jar", codesource.toString());
    }
    catch (ClassNotFoundException e)
    {
      // exe4j is not present, so there is nothing to do.
    }
  }

  public static void installPlugins()
  {
    File home = getHome();
    File plugins = new File(home,"plugins");

    if (plugins.exists() && plugins.isDirectory())
    {
      // Remember the original context classloader
      ClassLoader cxt = Thread.currentThread().getContextClassLoader();

      try
      {
        for (File plugin : plugins.listFiles())
        {
          if (plugin.getName().toLowerCase().endsWith(".jar"))
          {
            try
            {
              String clsName = null;
              String version = "";
              JarFile jar = new JarFile(plugin);
              try
              {
                Manifest manifest = jar.getManifest();
                if (manifest != null)
                {
                  Attributes attrs = manifest.getMainAttributes();

                  clsName = attrs.getValue("ElxPluginClass");
                  version = attrs.getValue("ElxPluginVersion");
                }
              }
              finally
              {
                jar.close();
              }

              //-- Found an entry in the manifest so we can process this plugin
              if (clsName != null)
              {
                // The loader reads this temporary copy rather than the plugin jar itself, so the
                // original can still be renamed once install has run.
                File tmp = File.createTempFile("plugin", ".jar");

                copy(plugin, tmp);

                URL url = tmp.toURI().toURL();

                // Each plugin gets its own loader whose parent is the context loader saved before
                // the loop, so plugins never see each other's classes.
                URLClassLoader cl = new URLClassLoader(new URL[]{url}, cxt);

                //-- Use the plugin classloader from the very beginning
                Thread.currentThread().setContextClassLoader(cl);

                try
                {
                  Class<?> cls = Class.forName(clsName, true, cl);

                  Method mth = cls.getMethod("install", File.class);

                  if (mth != null)
                  {
                    // install is called as a static method and is handed the plugin jar file.
                    mth.invoke(null, plugin);

                    Thread.currentThread().setContextClassLoader(cxt);

                    // The original jar is renamed to this name, which no longer ends in ".jar", so
                    // the plugin is skipped on later runs. If the manifest has no
                    // ElxPluginVersion, version is null and the name ends in "-null.installed".
                    File installed = new File(plugins, plugin.getName() + "-" + version + ".installed");

                    if (installed.exists())
                    {
                      installed.delete();
                    }
                    plugin.renameTo(installed);
                  }
                  else
                  {
                    System.out.println("No install(dir) method on " + cls.getName());
                  }
                }
                catch (Throwable t)
                {
                  System.out.println("Can't load plugin: " + t);

                  t.printStackTrace();
                }
                finally
                {
                  Thread.currentThread().setContextClassLoader(cxt);
                  try
                  {
                    cl.close();
                  }
                  catch (IOException e)
                  {
                    e.printStackTrace();
                  }
                  tmp.delete();
                }
              }
            }
            catch (IOException ex)
            {
              System.out.println("Error reading plugin " + plugin.getAbsolutePath() +
                      ": " + ex);
              ex.printStackTrace();
              System.exit(-1);
            }
          }
        }
      }
      finally
      {
        //-- Restore our original classloader
        Thread.currentThread().setContextClassLoader(cxt);
      }
    }
  }
  
  public static void configAuthentication()
  {
    try
    {
      String seperator = System.getProperty("file.separator");
      File home = getHome();

      // Load auth config file ... if there is one.
      loadAuthConfig(home, seperator);
    }
    catch (Exception e)
    {
      // Notify user of inability to read the files
      System.err.println("Unknown error accessing files in directory.");
      e.printStackTrace();
      System.exit(-1);
    }
  }

  private static void loadSecurityPolicy(File home, String seperator)
      throws IOException
  {
    // Check the system properties for a security policy file.
    String securityPolicy = System.getProperty(SECURITY_POLICY);
    if (securityPolicy == null)
    {
      File config = new File(home, "config");
      securityPolicy = config.getCanonicalPath() + seperator +
              "java2.policy";
      // Record the policy file location in the system property
      System.setProperty(SECURITY_POLICY, securityPolicy);
    }

    // Refreshes even when the property came from the command line, so the policy is read before
    // the security manager is installed.
    Policy.getPolicy().refresh();
  }

  private static void loadAuthConfig(File home, String seperator)
      throws IOException
  {
    boolean configChanged = false;

    // Check the system properties for an auth config file.
    String authConfig = System.getProperty(AUTH_CONFIG);
    if (authConfig == null)
    {
      File config = new File(home, "config");
      authConfig = config.getCanonicalPath() + seperator +
              "auth.conf";
      // Record the auth config location in the system property
      System.setProperty(AUTH_CONFIG, authConfig);
      configChanged = true;
    }

    // Refreshes only when the default path was set here, since an explicit property is already in
    // effect.
    if (configChanged)
      Configuration.getConfiguration().refresh();
  }

  public static void main(String appName, String mainClass, String[] args)
  {
    // The three-argument form always starts in Swing mode.
    main(appName, mainClass, args, true);
  }

  public static void main(String appName, String mainClass, String[] args, boolean isSwing)
  {
    System.out.println(appName);
    System.out.println("JDK Version: " + System.getProperty("java.version"));

    AccessController.doPrivileged(new Privileged(mainClass, args, isSwing));
  }

  protected static void displayExceptionAndExit(Exception ex, String msg)
  {
    if (ex instanceof SQLException)
    {
      SQLException sex = (SQLException)ex;

      System.err.println("SQLException " + msg);

      // Prints every exception in the SQLException chain, not only the first.
      do
      {
        sex.printStackTrace();
        sex = sex.getNextException();
      }
      while (sex != null);
    }
    else
    {
      System.err.println("Unknown error " + msg);
      ex.printStackTrace();
    }
    
    System.exit(-1);
  }


  protected static URL[] buildClassLoaderURLs(File home)
                  throws MalformedURLException, IOException
  {
    List<URL> list = new ArrayList<URL>();

    File ext = null;

    Properties props = System.getProperties();

    if (props.containsKey(ELIXIR_EXT))
    {
      ext = new File((String)props.get(ELIXIR_EXT));
    }
    else
    {
      ext = new File(home, "ext");
      // Records the default so later code reading elixir.ext sees the same directory.
      props.put(ELIXIR_EXT, ext.getAbsolutePath());
    }

    // Each directory is listed before its jars, so loose classes and resources in it are found
    // too. Everything under ext comes before lib, so ext entries take precedence in the loader's
    // search order.
    list.add(ext.getCanonicalFile().toURI().toURL());

    buildURLs(ext, list);

    File lib = new File(home, "lib");
    list.add(lib.getCanonicalFile().toURI().toURL());
    buildURLs(lib, list);

    URL[] urls = new URL[list.size()];
    list.toArray(urls);

    System.out.println("ClassPath");
    System.out.println("--------");

    for (int i = 0; i < urls.length; i++)
      System.out.println(urls[i]);

    System.out.println("--------");

    return urls;
  }


  public static void buildURLs(File dir, List<URL> list)
          throws MalformedURLException, IOException
  {
    File[] files = dir.listFiles();
    if (files != null)
    {
      // Sort the files alphabetically by name to insure the sequence is
      // always the same on whatever OS installed on.
      Arrays.sort(files, new Comparator<File>()
        {
          public int compare(File o1, File o2)
          {
              // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
              return o1.getName().compareTo(o2.getName());
          }
        });
      
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          // Subdirectories are expanded in place, depth first, at their sorted position.
          buildURLs(files[i], list);
        }
        else
        {
          // Matching is case-sensitive here, unlike the plugin scan, so "X.JAR" is not added.
          if (files[i].getName().endsWith(".jar"))
            list.add(files[i].getCanonicalFile().toURI().toURL());
        }
      }
    }
  }


  public static File getHome()
  {
    String home = System.getProperty(ELIXIR_HOME);

    // An explicit elixir.home wins and is written back in canonical form, so later readers of the
    // property see the same path.
    if (home != null)
    {
      home = canonicalizeFilePath(home);
      System.setProperty(ELIXIR_HOME, home);
      return new File(home);
    }

    File homeFile = null;
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    URL thisURL = cl.getResource("com/alvator/arch/ArchLauncher.class");

    if (thisURL != null)
    {
      String homeClass = thisURL.getFile();

      //
      // When the class is loaded from a jar, the URL file part looks like
      // file:/<something>/<jarfile.jar>!/com/alvator/arch/ArchLauncher.class
      //
      // In that case we take only the prefix before the '!' and use the
      // directory containing the jar file.  Otherwise we walk up from the
      // class file past its package directories.
      int idx = homeClass.indexOf("!");

      if (idx > 0)
      {
        // Keep only the jar URL, e.g. "file:/opt/app/bin/x.jar", whose parent is /opt/app/bin.
        homeClass = homeClass.substring(0,idx);

        try
        {
          homeFile = new File(new URI(homeClass)).getParentFile();
        }
        catch (URISyntaxException e)
        {
          System.err.println("Unable to resolve home directory : " + homeClass);
          e.printStackTrace();
          System.exit(-1);
        }
      }
      else
      {
        try
        {
          homeFile = new File(thisURL.toURI())
                  .getParentFile()
                  .getParentFile()
                  .getParentFile()
                  .getParentFile();
        }
        catch (URISyntaxException e)
        {
          System.err.println("Unable to resolve home directory : " + homeClass);
          e.printStackTrace();
          System.exit(-1);
        }
      }
    }
    else
    {
      System.err.println("Unable to resolve home directory (url==null)");
    }

    // A home that ends in "bin" is moved up one level, so /opt/app/bin becomes /opt/app.
    if (homeFile != null && "bin".equals(homeFile.getName()))
    {
      homeFile = homeFile.getParentFile();
    }

    //
    // Set the ELIXIR_HOME system property.
    //
    if (homeFile != null)
    {
      String homePath = null;

      try
      {
        homePath = homeFile.getCanonicalPath();
      }
      catch (IOException e)
      {
        homePath = homeFile.getAbsolutePath();
      }

      Properties props = System.getProperties();
      props.put(ELIXIR_HOME, homePath);
    }

    return homeFile;
  }

  private static String canonicalizeFilePath(String path)
  {
    File file = new File(removeTrailingSeparator(path));
    try
    {
      return file.getCanonicalPath();
    }
    catch (IOException e)
    {
      System.out.println("Unable to canonicalize the file path: '" + path +"'.");
      e.printStackTrace();
    }

    return file.getAbsolutePath();
  }

  private static String removeTrailingSeparator(String path)
  {
    String separator = System.getProperty("file.separator");

    //
    // In order for canonicalization to work properly we need to strip off
    // any trailing path separator.
    //
    if (path.endsWith(separator))
    {
      // Removes a single trailing separator only.
      return path.substring(0, path.length() - 1);
    }

    return path;
  }

  public static void copy(File from, File to)
          throws IOException
  {
    FileInputStream fis = new FileInputStream(from);

    FileOutputStream fos = new FileOutputStream(to);
    try
    {
      copy(fis, fos);
    }
    finally
    {
      fis.close();

      fos.close();
    }
  }

  public static void copy(InputStream is, OutputStream os)
          throws IOException
  {
    ReadableByteChannel inputChannel = Channels.newChannel(is);

    WritableByteChannel outputChannel = Channels.newChannel(os);

    channelCopy(inputChannel, outputChannel);
  }

  public static void channelCopy(ReadableByteChannel src, WritableByteChannel dest)
          throws IOException
  {
    ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
    while (src.read(buffer) != -1)
    {
// prepare the buffer to be drained
      buffer.flip();
// write to the channel, may block
      dest.write(buffer);
// If partial transfer, shift remainder down
// If buffer is empty, same as doing clear()
      buffer.compact();
    }
// EOF will leave buffer in fill state
    buffer.flip();
// make sure the buffer is fully drained.
    while (buffer.hasRemaining())
    {
      dest.write(buffer);
    }
  }

  public static class Privileged implements PrivilegedAction<Object>
  {
    private final String m_MainClass;
    private final String[] m_Args;
    private final boolean m_IsSwing;

    public Privileged(String mainClass, String[] args, boolean isSwing)
    {
      m_MainClass = mainClass;
      m_Args = args;
      m_IsSwing = isSwing;
    }

    public Object run()
    {
      File home = checkHomeExists();

      try
      {
        URL[] urls = buildClassLoaderURLs(home);
        // No parent is given, so the system class loader is the parent.
        URLClassLoader cl = new URLClassLoader(urls);

        // Set before loading the main class, so its static initialisers already see this loader.
        Thread.currentThread().setContextClassLoader(cl);
        Class<?> cls = Class.forName(m_MainClass, true, cl);

        Runner r = new Runner(cls, m_Args, cl);

        if (m_IsSwing)
        {
          // In the Swing case the entry class is created on the event dispatch thread, and Runner
          // sets the context loader again there.
          SwingUtilities.invokeLater(r);
        }
        else
        {
          r.run();
        }
      }
      catch (Exception ex)
      {
        displayExceptionAndExit(ex, "loading from lib directory");
      }

      return null;
    }
    
    protected static File checkHomeExists()
    {
      File home = getHome();
      // A missing home shows an error dialog and exits before any class path is built.
      if (home.exists() == false)
      {
        JOptionPane.showMessageDialog(null, "Elixir Home: " + home.getAbsolutePath() + " does not exist", "Error", JOptionPane.ERROR_MESSAGE);
        System.exit(-1);
      }

      System.out.println("Home: " + home.getAbsolutePath());

      return home;
    }
  }

  public static class Runner implements Runnable
  {
    public Class<?> m_Class;
    public String[] m_Args;
    public ClassLoader m_ClassLoader;

    public Runner(Class<?> cls, String[] args, ClassLoader cl)
    {
      m_Class = cls;
      m_Args = args;
      m_ClassLoader = cl;
    }

    public void run()
    {
      Thread.currentThread().setContextClassLoader(m_ClassLoader);

      try
      {
        // The entry point is the no-argument constructor, not a main method.
        Object obj = m_Class.newInstance();

        // setArgs is looked up only when there are arguments, and any failure in it is reported.
        if (m_Args.length > 0)
        {
          try
          {
            Method mth = m_Class.getMethod("setArgs", String[].class);

            mth.invoke(obj, new Object[]{m_Args});
          }
          catch (Throwable thr)
          {
            System.err.println("Unable to pass arguments to " + m_Class.getName() + ": " + thr);
            thr.printStackTrace();
          }
        }
      }
      catch (Exception ex)
      {
        ArchLauncher.displayExceptionAndExit(ex, "in Runner");
      }
    }
  }
}
