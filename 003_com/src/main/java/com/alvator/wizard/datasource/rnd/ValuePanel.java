/*
 * Holds four editors for a column value, one each for expression, literal, lookup and script, as
 * cards of a CardLayout named by the internal names in TYPES. The constructor loads the column's
 * stored value into the editor of its type and shows that card. setValue and getValue route by the
 * same names to one editor, so a caller switches type with showCard and reads back with getValue
 * for the chosen type.
 */
package com.alvator.wizard.datasource.rnd;

import com.alvator.ensemble.I18N;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Container of value panels: expression, literal, lookup or script
 */
class ValuePanel extends JPanel
{
    public static final String[] TYPES = {"Expression", "Literal", "Lookup", "Script",};

    /**
     * Display names are read from the keys FieldType.<name>, at the same index as the matching
     * entry of TYPES.
     */
    public static final String[] TYPES_UI = new String[TYPES.length];

    static {
        for( int i = 0; i < TYPES_UI.length; i++ ) {
            TYPES_UI[i] = I18N.ENSEMBLE.getString( "FieldType." + TYPES[i] );
        }
    }


    /**
     * Compares internal names, not display text, and returns 0 for an unknown or null type: Lookup
     * gives 2, and anything unmatched gives the Expression index.
     */
    public static int getTypeIndex( String type )
    {
        for( int i = 0; i < TYPES_UI.length; i++ ) {
            if( TYPES[i].equals( type ) ) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Constructor
     * @param dlg      dialog
     * @param column   column
     */
    public ValuePanel( RndColumnDialog dlg, RndSchemaColumn column )
    {
        m_Dialog = dlg;
        m_LookupPanel = new LookupPanel( m_Dialog );
        setLayout( new CardLayout() );
        add( EXPRESSION, m_ExpressionPanel );
        add( LITERAL, m_LiteralPanel );
        add( SCRIPT, m_ScriptPanel );
        add( LOOKUP, m_LookupPanel );

        // Field initialisers built the other editors before this body ran. A type matching no card
        // name fills no editor and leaves the first card, Expression, showing.
        setValue( column.valueType, column.value );
        showCard( column.valueType );
    }

    /**
     * Sets value
     * @param type type
     * @param value value
     */
    public void setValue( String type, String value )
    {
        if( EXPRESSION.equals( type ) ) {
            m_ExpressionPanel.setValue( value );
        }
        if( LITERAL.equals( type ) ) {
            m_LiteralPanel.setValue( value );
        }
        if( SCRIPT.equals( type ) ) {
            m_ScriptPanel.setValue( value );
        }
        if( LOOKUP.equals( type ) ) {
            m_LookupPanel.setValue( value );
        }
    }

    /**
     * Returns value
     * @param type type
     * @return value
     */
    public String getValue( String type )
    {
        if( EXPRESSION.equals( type ) ) {
            return m_ExpressionPanel.getValue();
        }

        if( LITERAL.equals( type ) ) {
            return m_LiteralPanel.getValue();
        }

        if( SCRIPT.equals( type ) ) {
            return m_ScriptPanel.getValue();
        }

        if( LOOKUP.equals( type ) ) {
            return m_LookupPanel.getValue();
        }

        // Returned for a type matching none of the four names.
        return "";
    }

    /**
     * Displays panel with given name
     * @param card name of card to display
     */
    public void showCard( String card )
    {
        ( (CardLayout)getLayout() ).show( this, card );
    }

    ExpressionPanel m_ExpressionPanel = new ExpressionPanel();

    LiteralPanel m_LiteralPanel = new LiteralPanel();

    ScriptPanel m_ScriptPanel = new ScriptPanel();

    LookupPanel m_LookupPanel;

    RndColumnDialog m_Dialog;

    private static final String EXPRESSION = TYPES[0];

    private static final String LITERAL = TYPES[1];

    private static final String LOOKUP = TYPES[2];

    private static final String SCRIPT = TYPES[3];
}
