package com.alvator.i18n;

import com.alvator.property.Name;
import com.alvator.util.StringUtil;
import com.alvator.util.VariableSubstitution;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class I18NUtil
{
    /**
     * Every key must exist, or MissingResourceException is thrown; results keep input order.
     */
    public static String[] getStrings(ResourceBundle rb, String[] ss)
    {
        String[] ret = new String[ss.length];
        for (int i = 0; i < ss.length; i++)
        {
            ret[i] = rb.getString(ss[i]);
        }
        return ret;
    }
    
    public static Name[] getNames(ResourceBundle rb, String[] ss) {
        Name[] ret = new Name[ss.length];
        for (int i = 0; i < ss.length; i++)
            ret[i] = new Name(ss[i],rb.getString(ss[i]));
        return ret;
    }
    
    /**
     * Searches for the property with the specified key in this resource bundle.
     * If the key is not found, Java's ResourceBundle would throw an
     * MissingResourceException. This method will throw that exception rather
     * than returning null.
     * 
     * Single quotes in the pattern are doubled so that MessageFormat keeps
     * them as literal quotes.
     * 
     * @param key
     *          the key for the desired string
     * @exception NullPointerException
     *              if <code>key</code> is <code>null</code>
     * @exception MissingResourceException
     *              if no object for the given key can be found
     * @exception ClassCastException
     *              if the object found for the given key is not a string
     * @return the string for the given key
     */
    public static String getString(ResourceBundle rb, String key, Object... args) {
        String pattern = rb.getString(key);

        // An empty pattern is returned without formatting.
        if (StringUtil.isEmpty(pattern)) {
            return pattern;
        }

        // "Can't open {0}" becomes "Can''t open {0}" and formats to "Can't open x". A quote in a
        // bundle value therefore never suppresses a {n} placeholder.
        pattern = pattern.replace("'", "''");

        return MessageFormat.format(pattern, args);
    }
    
    public static ImageIcon getIcon(ResourceBundle rb, String text)
    {
        String filename = rb.getString(text + ".Icon");
        // Variables are resolved against the same bundle, then system properties (see
        // ResourceBundleLookup).
        filename = VariableSubstitution.substitute(filename, new ResourceBundleLookup(rb));
        // Note: throws MissingResourceException
        try
        {
            // The image is looked up through the context class loader; a missing resource or any
            // failure while loading yields null.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            URL url = cl.getResource(filename);
            
            if (url == null)
                return null;
            
            return new ImageIcon(url);
        }
        catch (Throwable t)
        {
            return null;
        }
    }
    
    /**
     * Scales to size by size, ignoring the original aspect ratio; null passes through.
     */
    public static ImageIcon scale(ImageIcon icon,int size) {
        if (icon == null)
            return null;
        Image img = icon.getImage();
        Image newimg = img.getScaledInstance(size,size,Image.SCALE_SMOOTH);
        return new ImageIcon(newimg);
    }
    
    public static String getStringOrElse(ResourceBundle rb, String text, String other) {
        String ret;
        
        // Any failure, not just a missing key, yields other.
        try {
            ret = rb.getString(text);
        }
        catch (Throwable t) {
            ret = other;
        }
        return ret;
    }
    
    public static JButton getButton(ResourceBundle rb, String name)
    {
        // The label may be null, but the name + ".Tip" key is required and throws
        // MissingResourceException if absent, as does a missing name + ".Icon" key.
        JButton b = new JButton(getStringOrElse(rb,name,null),getIcon(rb,name));
        b.setToolTipText(getString(rb,name + ".Tip"));
        b.setActionCommand(name);
        return b;
    }
    
    public static JButton getButton(ResourceBundle rb, String name, int iconSize)
    {
        JButton b = new JButton(getStringOrElse(rb,name,null),scale(getIcon(rb,name),iconSize));
        b.setToolTipText(getString(rb,name + ".Tip"));
        b.setActionCommand(name);
        return b;
    }
    
    public static String getErrorMsg(String userMsg, Throwable ex) {
        String unknownError = Bundle.BASE.getString("Error.Unknown");
        // A null message is replaced by the Error.Unknown text. The cause's message is passed as
        // is, and MessageFormat renders null as "null".
        String detailedMsg = ex.getLocalizedMessage();
        if (detailedMsg == null) {
            detailedMsg = unknownError;
        }
        if (ex.getCause() == null) {
            return getString(Bundle.BASE,"Error.Details",userMsg,detailedMsg);
        } else {
            String cause = ex.getCause().getLocalizedMessage();
            return getString(Bundle.BASE,"Error.DetailsWithCause",userMsg,detailedMsg,cause);
        }
        
    }
}
