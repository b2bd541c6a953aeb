package com.alvator.i18n;

import java.util.ResourceBundle;

import javax.swing.JComboBox;

/**
 * Shows translated names and is read and set by id.
 */
public class I18NComboBox extends JComboBox<I18NName>
{
    public I18NComboBox(I18NName[] names)
    {
        super(names);
    }

    /**
     * ids[i] is shown as the bundle's text for keys[i].
     */
    public static I18NName[] buildModel(String[] ids, ResourceBundle rb, String[] keys)
    {
        I18NName[] ret = new I18NName[ids.length];
        for (int i = 0; i < ids.length; i++)
            ret[i] = new I18NName(ids[i], rb.getString(keys[i]));
        return ret;
    }

    /**
     * Null when nothing is selected.
     */
    public String getSelectedId()
    {
        I18NName n = (I18NName) getSelectedItem();
        return n == null ? null : n.getId();
    }

    /**
     * An unknown id leaves the selection as it is.
     */
    public void setSelectedId(String id)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            if (getItemAt(i).getId().equals(id))
            {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
