/*
 * Edits one Record in a modal dialog with a text field per schema column, labelled with the column
 * name and filled with the record's value formatted for the column type. OK parses every field
 * back through the schema, writes the results into the record and closes, while Cancel only
 * closes. Callers show the dialog and then check isOk to learn whether the record changed.
 */
package com.alvator.wizard.datasource.tabular;

import com.alvator.arch.Elixir;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.util.StrBuffer;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class RecordDialog extends EscapableDialog implements WindowFocusListener
{
    public RecordDialog( JFrame frame, String title, DataSchema schema, Record group )
    {
        super( frame, true );
        setTitle( title );
        m_Schema = schema;
        m_Record = group;
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        m_Layout = new ArchLayout();
        JPanel panel = new JPanel( m_Layout );
        getContentPane().add( new JScrollPane( panel ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        // The fields are built before pack so the dialog is sized to them, and it is located after
        // pack so centring uses that final size.
        buildUI( panel );
        pack();
        setLocationRelativeTo( frame );
        addWindowFocusListener( this );
    }

    protected void buildUI( JPanel panel )
    {
        m_Fields = new JTextField[m_Schema.getColumnCount()];

        StrBuffer labels = new StrBuffer();

        for( int i = 0; i < m_Fields.length; i++ ) {
            String name = m_Schema.getColumnName( i );
            JLabel label = new JLabel();
            label.setText( name + ":" );
            // Fields are named f0, f1 and so on, and each later field is aligned below the one
            // before it.
            m_Fields[i] = m_Layout.addField( panel, "f" + i, label );
            m_Fields[i].setText( m_Schema.format( m_Schema.getColumnType( i ), m_Record.getData( name ) ) );

            if( i > 0 ) {
                m_Layout.alignBelow( "f" + i, "f" + ( i - 1 ) );
            }

            labels.append( "f" + i + "-label" );
            if( i < m_Fields.length - 1 ) {
                labels.append( ',' );
            }
        }

        m_Layout.stickTop( "f0" );
        // The label names are joined into one list, so three columns give
        // f0-label,f1-label,f2-label, and the field column is placed 10 to the right of all of
        // these labels.
        m_Layout.putRight( "f0", labels.toString(), 10 );

        JButton okButton = SwingFactory.newOkButton( new CodeBlock( this, "ok" ) );
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton( okButton );
        JButton cancelButton = SwingFactory.newCancelButton( new CodeBlock( this, "cancel" ) );
        panel.add( okButton );
        panel.add( cancelButton );

        I18N.ENSEMBLE_MAP.injectComponents( "RecordDialog.", this );

        // OK goes 10 below the last field, and Cancel sits at the right edge with OK to its left.
        m_Layout.putBelow( "SwingFactory.Ok", "f" + ( m_Fields.length - 1 ), 10 );
        m_Layout.putLeft( "SwingFactory.Ok", "SwingFactory.Cancel", -10 );
        // Both are buttons of one height, so centring Cancel on OK aligns their tops.
        m_Layout.vCenter( "SwingFactory.Cancel", "SwingFactory.Ok" );
        m_Layout.stickRight( "SwingFactory.Cancel" );
    }

    /**
     * Each field is parsed by its column type. If any fails to parse, the error is shown, the
     * record is left unchanged and the dialog stays open.
     */
    public void ok()
    {
        // Parsed values wait in this array and are copied into the record only by the second loop.
        Object[] values = new Object[m_Fields.length];
        for( int i = 0; i < m_Fields.length; i++ ) {
            try {
                values[i] = m_Schema.parse( m_Schema.getColumnType( i ), m_Fields[i].getText() );
            } catch( DataException e ) {
                m_Log.warn( "Can't narrow(" + m_Schema.getColumnType( i ) + "," + m_Fields[i].getText() + ")" );
                Elixir.error( I18NUtil.getString( I18N.ENSEMBLE, "DataTableModel.INVALID_VALUE", m_Fields[i].getText(), m_Schema.getColumnType( i ).getI18NName() ) );
                return;
            }
        }
        for( int i = 0; i < m_Fields.length; i++ )
            m_Record.setData( m_Schema.getColumnName( i ), values[i] );
        // Only this path sets the flag, so Cancel and closing the window leave isOk false.
        m_IsOk = true;
        dispose();
    }

    public void cancel()
    {
        dispose();
    }

    public boolean isOk()
    {
        return m_IsOk;
    }

    @Override
    public void windowGainedFocus( WindowEvent e )
    {
        // The focus request is deferred until the current focus event has been handled, and the
        // listener is removed at once, so only the first time the dialog gains focus moves the
        // caret to the first field.
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run()
            {
                m_Fields[0].requestFocus();
            }
        } );
        removeWindowFocusListener( this );
    }

    @Override
    public void windowLostFocus( WindowEvent e )
    {}

    protected DataSchema m_Schema;
    protected ArchLayout m_Layout;
    protected Record m_Record;
    protected boolean m_IsOk;
    protected JTextField[] m_Fields;

    private static final Logger m_Log = Logger.getLogger( RecordDialog.class );

}
