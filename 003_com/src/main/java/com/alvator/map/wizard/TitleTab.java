/*
 * Builds the wizard tab that edits a map's title: a location combo, a text field, and two buttons
 * that open font and colour choosers. The constructor adds named children, lays them out, applies
 * localized text, and then loads the MapFile's Title into the widgets. Font and colour edits
 * change only the m_Font field held by this tab. performFinish later copies m_Font, the selected
 * location id and the text back into that same Title object.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.map.I18N;
import com.alvator.map.MapAction;
import com.alvator.map.MapConstants;
import com.alvator.map.model.Font;
import com.alvator.map.model.MapFile;
import com.alvator.map.model.Title;
import com.alvator.ui.FontChooserDialog;
import com.alvator.ui.ITabComponent;
import com.alvator.ui.JColorChooserEx;
import com.alvator.ui.StandardColor;
import com.alvator.ui.SwingFactory;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The TitleTab is used to specify the Title for the current Map.
 */
public class TitleTab
	implements ITabComponent
{
	//---------------------------------------------------------------------
	//  Public Constructor
	//---------------------------------------------------------------------

	/**
	 * Construct a TitleTab for the specified MapWizard.
	 *
	 * @param wiz the MapWizard
	 */
	public TitleTab( MapWizard wiz )
	{
		// The MapFile is taken from the wizard once, and every later read and write of the Title
		// goes through this reference.
		m_MapWizard = wiz;
		m_MapFile   = m_MapWizard.m_MapFile;

		m_Component = new JPanel( m_Layout );
		m_Component.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		// The combo works with location ids from MapConstants.LOC_IDS, with display text from the
		// matching keys in LOC_KEYS, so initComponents and performFinish set and read it by id
		// through setSelectedId and getSelectedId.
		I18NName[] locModel = I18NComboBox.buildModel( MapConstants.LOC_IDS, I18N.MAP, MapConstants.LOC_KEYS );
		m_Location = new I18NComboBox( locModel );
		m_Location.setName( "pos" );
		m_Component.add( SwingFactory.newLabel( "pos-label" ) );
		m_Component.add( m_Location );

		m_Text = SwingFactory.newTextField( "text" );
		m_Component.add( SwingFactory.newLabel( "text-label" ) );
		m_Component.add( m_Text );

		JPanel grid = new JPanel( new GridLayout( 1, 2 ) );
		grid.setName( "buttons" );
		grid.add( button( new FontAction() ) );
		grid.add( button( new ColorAction() ) );
		m_Component.add( SwingFactory.newLabel( "buttons-label" ) );
		m_Component.add( grid );

		// Order matters here. The layout constraints and injectComponents refer to children by
		// name, so they run after every named child has been added. initComponents runs last, once
		// the widgets exist.
		positionComponents();
		I18N.MAP_MAP.injectComponents( "TitleTab.", m_Component );
		initComponents();
	}

	//---------------------------------------------------------------------
	//  Implementation of interface ITabComponent
	//---------------------------------------------------------------------

	public JComponent getComponent()
	{
		return m_Component;
	}

	public boolean containsProperty( String name )
	{
		return false;
	}

	public void entered()
	{
	}

	public void exited()
	{
	}

	public String getName()
	{
		return I18N.MAP.getString( "TitleTab.TITLE" );
	}

	public String getMessage()
	{
		return I18N.MAP.getString( "TitleTab.MESSAGE" );
	}

	//---------------------------------------------------------------------
	//  Accessors
	//---------------------------------------------------------------------

	/**
	 * Update the MapFile with the information in this TabComponent.
	 */
	public void performFinish()
	{
		// Writes into the Title instance the MapFile holds, replacing its font with whatever
		// m_Font holds at this point.
		Title title = m_MapFile.getTitle();

		title.setFont( m_Font );
		title.setLocation( m_Location.getSelectedId() );
		title.setText( m_Text.getText() );
	}

	//---------------------------------------------------------------------
	//  Implementation Methods
	//---------------------------------------------------------------------

	private void positionComponents()
	{
		// Location row: the combo sits at the top, its label at the left edge, and the combo is
		// placed 10 pixels right of both labels so it lines up with the text field below.
		m_Layout.stickTop( "pos" );
		m_Layout.stickLeft( "pos-label" );
		m_Layout.vCenter( "pos-label","pos" );
		m_Layout.putRight( "pos","pos-label,text-label", 10 );

		// Text row: the field is aligned below the combo with a 5-pixel gap and stretches to the
		// right edge.
		m_Layout.alignBelow( "text","pos", 5 );
		m_Layout.stickRight( "text" );
		m_Layout.stickLeft( "text-label" );
		m_Layout.vCenter( "text-label","text" );

		// The buttons sit on the top row, 20 pixels right of the combo, with their label 10 pixels
		// before them.
		m_Layout.stickTop( "buttons" );
		m_Layout.putRight( "buttons-label","pos", 20 );
		m_Layout.putRight( "buttons","buttons-label", 10 );
		m_Layout.vCenter( "buttons-label","buttons" );
	}

	private void initComponents()
	{
		Title title = m_MapFile.getTitle();

		// m_Font starts as title.getFont().deepCopy(). The two actions then replace or recolour
		// this field, and performFinish hands it to title.setFont.
		m_Font = title.getFont().deepCopy();
		m_Location.setSelectedId( title.getLocation() );
		m_Text.setText( title.getText() );
	}

	private JButton button( MapAction action )
	{
		JButton b = new JButton( action );
		// Zero Insets remove the button's default margin inside the 1x2 grid.
		b.setMargin( new Insets( 0, 0, 0, 0 ) );
		return b;
	}

	//---------------------------------------------------------------------
	//  Action Classes
	//---------------------------------------------------------------------

	private class FontAction
		extends MapAction
	{
		public FontAction()
		{
			super( "Title.Font" );
		}

		public void actionPerformed( ActionEvent ev )
		{
			// The chooser is seeded with the current font, or with SansSerif plain 16 when m_Font
			// is null.
			ElixirFrame f = Elixir.get( ElixirFrame.class );
			java.awt.Font font = null;

			if ( m_Font != null )
			{
				font = m_Font.getAWTFont();
			}
			else
			{
				font = new java.awt.Font( "SansSerif", java.awt.Font.PLAIN, 16 );
			}

			FontChooserDialog dlg = new FontChooserDialog( f.getFrame(), font );

			dlg.setTitle( I18N.MAP.getString( "TitleTab.Font" ) );
			dlg.pack();
			dlg.setLocationRelativeTo( f.getFrame() );

			// The result is read after showModal returns. If isOk is false, m_Font is left as it
			// was.
			f.showModal( dlg );

			if ( dlg.isOk() )
			{
				font = dlg.getSelectedFont();

				// The AWT font carries no colour, so the previous colour name is saved and set on
				// the new Font. When there was no previous Font, the colour set is null.
				String oldColor = null;

				if ( m_Font != null )
				{
					oldColor = m_Font.getColor();
				}

				m_Font = new Font( font );
				m_Font.setColor( oldColor );
			}
		}
	}

	private class ColorAction
		extends MapAction
	{
		public ColorAction()
		{
			super( "Title.Color" );
		}

		public void actionPerformed( ActionEvent ev )
		{
			ElixirFrame f  = Elixir.get( ElixirFrame.class );
			// With no font yet, the chooser starts from the colour that StandardColor.lookup finds
			// for "Black".
			String      nm = ( m_Font != null ) ? m_Font.getColor() : "Black";
			Color       c;

			c = StandardColor.lookup( nm );
			c = JColorChooserEx.showDialog( f.getFrame(),
			                                I18N.MAP.getString( "TitleTab.FontColor" ),
			                                c );

			// A null result from the chooser leaves m_Font untouched.
			if ( c == null )
			{
				return;
			}

			// A colour chosen before any font creates an empty Font just to carry the colour name.
			if ( m_Font == null )
			{
				m_Font = new Font();
			}

			m_Font.setColor( StandardColor.getColorName( c ) );
		}
	}

	//---------------------------------------------------------------------
	//  Instance Variables
	//---------------------------------------------------------------------

	private final ArchLayout m_Layout    = new ArchLayout();
	private final JPanel     m_Component;

	private final MapWizard m_MapWizard;
	private final MapFile   m_MapFile;

	private I18NComboBox m_Location;
	private JTextField   m_Text;
	/**
	 * Working font for the title, including its colour name. Both actions share it, and
	 * performFinish reads it.
	 */
	private Font         m_Font;
}
