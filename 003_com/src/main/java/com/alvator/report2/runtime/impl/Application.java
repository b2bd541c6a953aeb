package com.alvator.report2.runtime.impl;

import com.alvator.arch.IApplication;

import java.awt.Image;
import java.util.ResourceBundle;

public class Application implements IApplication
{
  public static final String TITLE = "Elixir Report Engine";

  public Application()
  {
    // getBundle and getString throw MissingResourceException if the bundle or a key is absent, so
    // construction fails instead of leaving fields null.
    ResourceBundle rb = ResourceBundle.getBundle("erengine-buildinfo");      
    m_Product = rb.getString("product");
    m_Version = rb.getString("version");
    m_Copyright = rb.getString("copyright");
    m_Date = rb.getString("date");
    m_Build = rb.getString("build");
  }
  
  public String getId()
  {
    return "EREngine";
  }
  
  public String getTitle()
  {
    return TITLE + " " + m_Version;
  }
  
  public String getBuild()
  {
    // With product P, version 1.0, date D and build 42 this gives "P 1.0 [D: build 42]".
    return m_Product + " " + m_Version + " ["+m_Date+": build "+m_Build+"]";
  }
  
  public String getCopyright()
  {
    return m_Copyright;
  }
  
  public Image getFrameIcon()
  {
    return null;
  }
  
  public Image getSplashImage()
  {
    return null;
  }
  
  private String m_Product;
  private String m_Version;
  private String m_Copyright;
  private String m_Date;
  private String m_Build;
}
