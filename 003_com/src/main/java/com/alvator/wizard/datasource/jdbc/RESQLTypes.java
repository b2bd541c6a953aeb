/*
 * Defines SQL syntax highlighting: four regex token types, each with a display colour, and a
 * keyword test that upper-cases a token before looking it up in one static set shared by every
 * instance. Kit connects these rules to a Swing styled editor by giving each new document its own
 * RESQLTypes instance.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.editor.EditorDocument;
import com.alvator.editor.RETypes;
import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

public class RESQLTypes extends RETypes {
    static public final String CHAR = "char";
    static public final String TEXT = "text";
    static public final String ATOM = "atom";
    static public final String NUMBER = "number";

    public RESQLTypes() {
        // Double-quoted text, where a backslash escapes the next character, so "a\"b" is read as
        // one token and does not end at the inner quote.
        addTokenType(TEXT, "\"(?:\\\\.|[^\"\\\\])*\"", StandardColor.CORAL);
        // Single-quoted char: either exactly one character, as in 'x', or a backslash followed by
        // one or more non-quote characters, as in '\n'.
        addTokenType(CHAR, "'(?:\\\\[^']+|[^'])'", StandardColor.CORAL);
        // Identifier: a letter followed by letters, digits or underscores. It is registered with a
        // null colour, unlike the other three types.
        addTokenType(ATOM, "[a-zA-Z]\\w*", null);
        // An optional fraction needs digits on both sides of the point, so "12.5" is one token,
        // while in "12." the pattern covers only "12".
        addTokenType(NUMBER, "[0-9]+(\\.[0-9]+)?", Color.magenta);
    }

    @Override
    public boolean isKeyword(String token) {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, so "select"
        // always becomes "SELECT" and matches the set.
        return m_Keywords.contains(token.toUpperCase(Locale.ENGLISH));
    }

    static public class Kit extends StyledEditorKit {
        @Override
        public Document createDefaultDocument() {
            // Every editor document gets a new RESQLTypes, but all of them read the same static
            // keyword set.
            return new EditorDocument(new RESQLTypes());
        }
    }

    /**
     * Filled once by the static initializer below. Because it is a HashSet, the repeated CLOSE and
     * DELETE entries are stored only once.
     */
    private static Set<String> m_Keywords = new HashSet<>();

    static {
        m_Keywords.add("SELECT");
        m_Keywords.add("SET");
        m_Keywords.add("OR");
        m_Keywords.add("AND");
        m_Keywords.add("WHERE");
        m_Keywords.add("FROM");
        m_Keywords.add("from");
        m_Keywords.add("INSERT");
        m_Keywords.add("insert");
        m_Keywords.add("UPDATE");
        m_Keywords.add("update");
        m_Keywords.add("ORDER");
        m_Keywords.add("order");
        m_Keywords.add("BY");
        m_Keywords.add("CLOSE");
        m_Keywords.add("COMMIT");
        m_Keywords.add("ROLLBACK");
        m_Keywords.add("CREATE");
        m_Keywords.add("DATABASE");
        m_Keywords.add("DROP");
        m_Keywords.add("TABLE");
        m_Keywords.add("VIEW");
        m_Keywords.add("JOIN");
        m_Keywords.add("INTO");
        m_Keywords.add("BETWEEN");
        m_Keywords.add("VALUES");
        m_Keywords.add("ALTER");
        m_Keywords.add("ADD");
        m_Keywords.add("MODIFY");
        m_Keywords.add("CLOSE");
        m_Keywords.add("DISTINCT");
        m_Keywords.add("INDEX");
        m_Keywords.add("GRANT");
        m_Keywords.add("DELETE");
        m_Keywords.add("GROUP");
        m_Keywords.add("AS");
        m_Keywords.add("HAVING");
        m_Keywords.add("DELETE");
        m_Keywords.add("LIKE");
        m_Keywords.add("UNIQUE");
        m_Keywords.add("PRIMARY");
        m_Keywords.add("KEY");
        m_Keywords.add("NOT");
        m_Keywords.add("NULL");
        m_Keywords.add("ASC");
        m_Keywords.add("DESC");
        m_Keywords.add("REVOKE");
        m_Keywords.add("REMARK");
        m_Keywords.add("EXISTS");
        m_Keywords.add("UNION");
    }
}
