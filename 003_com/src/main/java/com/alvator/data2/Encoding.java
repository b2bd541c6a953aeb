/*
 * Wraps every charset the platform offers as a renderable Encoding and indexes them by canonical
 * name and by alias. A static block fills four shared collections once, when the class is
 * initialised. These are a canonical-name map, an alias map, the list of all encodings and the
 * list of all names, and get and the list accessors only read them afterwards. ComboBoxListener
 * reads the same name and alias collections to show, while the user types, whether the text in an
 * editable combo box names an encoding.
 */
package com.alvator.data2;

import com.alvator.ui.IRenderable;
import com.alvator.ui.Icons;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A character encoding.  Includes all the character encodings available on the platform.  Access them
 * by the {@link #get(String)} function, using either the canonical name or an alias.
 */

public class Encoding implements IRenderable
{
    private final Charset m_Charset;
    public String getKey(){return m_Charset.name();}

    public static Encoding get(String cs)
    {
        // Canonical names are tried before aliases, and both lookups are exact and case-sensitive,
        // so "utf-8" finds nothing unless it is registered as an alias; null is returned when
        // neither map matches.
        Encoding enc = ENCODING_MAP.get(cs);
        if (enc == null) {
            enc = ALIASES.get(cs);
        }
        return enc;
    }

    public static Vector<String> getAllNames()
    {
       // Returns a fresh copy each call, so callers may modify it without touching the shared
       // list.
       return new Vector<String>(ALL_NAMES);
    }

    public static Vector<Encoding> getAll()
    {
       return new Vector<Encoding>(ALL);
    }

    public Encoding(Charset ch)
    {
        m_Charset = ch;
    }

    public String getName()
    {
        return m_Charset.displayName();
    }

    static final Icon GREEN = Icons.getColourIcon(Color.green);

    public Icon getIcon()
    {
        return GREEN;
    }

    public String toString()
    {
        return m_Charset.displayName();
    }


    /////////////////////////////////////////////////////////////////
    // Static Stuff

    private static final Map<String, Encoding> ENCODING_MAP = new HashMap<String, Encoding>();
    /**
     * These collections must be declared above the static block, because static initialisers run
     * in textual order and the block fills them.
     */
    private static final Map<String, Encoding> ALIASES = new HashMap<String, Encoding>();
    private static final List<Encoding> ALL = new ArrayList<Encoding>();
    private static final List<String> ALL_NAMES = new ArrayList<String>();

    // Populate the map
    static {
        // availableCharsets is sorted by canonical name, so ALL and ALL_NAMES follow that order,
        // with "SJIS" appended after all of them.
        Map<String,Charset> available = Charset.availableCharsets();

        Iterator<Map.Entry<String, Charset>> it = available.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, Charset> e = it.next();
            Charset ch = e.getValue();
            Encoding enc = new Encoding(ch);
            ALL.add(enc);
            ALL_NAMES.add(ch.name());
            // Add the canonical name and its key
            ENCODING_MAP.put(e.getKey(), enc);
            // Now add the aliases so people can use them
            Set<String> aliases = ch.aliases();
            for(String s: aliases){
                // If two charsets listed the same alias, the one iterated later would own it.
                ALIASES.put(s, enc);
            }
        }
        // "SJIS" is added only as a name and a map key pointing at the Shift_JIS encoding, so
        // getAll gains no extra entry while getAllNames does.
        Encoding encoding = ENCODING_MAP.get("Shift_JIS");
        if (encoding != null) {
            ALL_NAMES.add("SJIS");
            ENCODING_MAP.put("SJIS",encoding);
        }
    }

    /////////////////////////////////////////////////////////////////
    // ComboBoxListener

    /**
     * A listener that shows the combo box editor text in red while it is not a known
     * encoding name or alias.
     */

    public static class ComboBoxListener implements ItemListener, DocumentListener
    {
        public ComboBoxListener(JComboBox cb)
        {
            m_CB = cb;
            m_CB.addItemListener(this);
            // The combo box must use an editor whose component is a JTextField, otherwise this
            // cast throws ClassCastException.
            m_Text = (JTextField)m_CB.getEditor().getEditorComponent();
            m_Text.getDocument().addDocumentListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Combo box items must be Strings for this cast to succeed.
            update((String)e.getItem());
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            update(m_Text.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            update(m_Text.getText());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            update(m_Text.getText());
        }

        private void update(String enc)
        {
            boolean ok = false;
            // A null value counts as unknown and is shown in red; matching is exact against
            // canonical names, "SJIS" and aliases.
            if(enc != null) {
                if(ALL_NAMES.contains(enc))
                    ok = true;
                else if(ALIASES.keySet().contains(enc)) {
                    ok = true;
                }
            }
            m_CB.getEditor().getEditorComponent().setForeground(ok ? Color.BLACK : Color.RED);
        }

        private JComboBox m_CB;
        private JTextField m_Text;
    }
}
