package com.alvator.map.wizard.color;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A combo box above a CardPanel, where choosing an entry shows the matching card. Combo indices
 * equal m_CardList indices.
 */
public class ComboCardPanel
{
	public ComboCardPanel()
	{
		m_Layout = new ArchLayout();
		m_Panel = new JPanel( m_Layout );
		m_Panel.setName( "combocard" );

		//  Top Panel

		m_Panel.add( SwingFactory.newLabel( "label" ) );
		m_ComboBox = SwingFactory.newComboBox( "combo" );
		// The listener names the method as a string, so renaming comboChanged breaks it.
		m_ComboBox.addItemListener( new CodeBlock( this,"comboChanged" ) );
		m_Panel.add( m_ComboBox );

		//  Bottom Panel

		m_CardPanel = new CardPanel();
		m_Panel.add( m_CardPanel.getComponent() );

		//  Position components.

		m_Layout.stickLeft( "label" );
		m_Layout.vCenter( "label","combo" );
		m_Layout.stickTop( "combo" );
		m_Layout.putRight( "combo","label", 10 );
		// Places the cards below whichever of the label and combo is taller.
		m_Layout.putBelow( "cards","label,combo", 5 );
		m_Layout.stickLeft( "cards" );
		m_Layout.stickRight( "cards" );
		m_Layout.stickBottom( "cards" );
	}

	//---------------------------------------------------------------------
	//  Accessors
	//---------------------------------------------------------------------

	/**
	 * Return the enclosed JComponent.
	 */
	public JComponent getComponent()
	{
		return m_Panel;
	}

	/**
	 * Enable or disable this component.
	 *
	 * @param b the enabled state (true=enabled, false=disabled)
	 */
	public void setEnabled( boolean b )
	{
		m_ComboBox.setEnabled( b );
		m_CardPanel.setEnabled( b );
	}

	//---------------------------------------------------------------------
	//  Event Handling
	//---------------------------------------------------------------------

	/**
	 * Show the card matching the combo box selection.
	 */
	public void comboChanged()
	{
		int      idx  = m_ComboBox.getSelectedIndex();
		// buildCombo adds one entry per card in list order, so the combo index selects the same
		// card in m_CardList.
		CardInfo info = m_CardList.get( idx );

		m_CardPanel.showCard( info.name );
	}

	//---------------------------------------------------------------------
	//  Card Access (name-based)
	//---------------------------------------------------------------------

	/**
	 * Add a new card to this ComboCardPanel, using the specified name and
	 * JComponent.
	 *
	 * @param name the card name
	 * @param i18nName the card's display name
	 * @param card the card's JComponent
	 */
	public void addCard( String name, String i18nName, JComponent card )
	{
		CardInfo info = new CardInfo( name,i18nName,card );

		m_CardList.add( info );
		m_CardPanel.addCard( name, card );
	}

	/**
	 * Construct the combo box.
	 *
	 * <p>This must be invoked after all cards are added.</p>
	 */
	public void buildCombo()
	{
		DefaultComboBoxModel<String> model =
			new DefaultComboBoxModel<String>();

		for ( CardInfo info : m_CardList )
		{
			model.addElement( info.i18nName );
		}

		m_ComboBox.setModel( model );
	}

	/**
	 * Show the card with the specified name.
	 *
	 * <p>If it doesn't exist, this is a no-op.</p>
	 *
	 * @param name the card name
	 */
	public void showCard( String name )
	{
		int idx = getCardIndex( name );

		if ( idx >= 0 )
		{
			// An item listener fires only when the selection changes, so the card is also shown
			// directly in case this index was already selected.
			m_ComboBox.setSelectedIndex( idx );
			m_CardPanel.showCard( name );
		}
	}

	/**
	 * Return the name of the currently shown card.
	 *
	 * @return the name of the currently shown card, or null if there are no cards
	 */
	public String getCurrentCardName()
	{
		return m_CardPanel.getCurrentCard();
	}

	/**
	 * Return the index of the card with the specified name.
	 *
	 * @param name the card name
	 * @return the index (>=0), or -1 if not found
	 */
	public int getCardIndex( String name )
	{
		if ( name != null )
		{
			int      len = m_CardList.size();
			CardInfo info;

			for ( int i = 0; i < len; i++ )
			{
				info = m_CardList.get( i );

				if ( name.equals( info.name ) )
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Return the JComponent for the card with the specified name.
	 *
	 * @param name the card name
	 * @return the card's component, or null if not found
	 */
	public JComponent getCard( String name )
	{
		if ( name != null )
		{
			int      len = m_CardList.size();
			CardInfo info;

			for ( int i = 0; i < len; i++ )
			{
				info = m_CardList.get( i );

				if ( name.equals( info.name ) )
				{
					return info.card;
				}
			}
		}

		return null;
	}

	/**
	 * Return the JComponent for the currently visible card.
	 *
	 * @return the card's component, or null if there are no cards
	 */
	public JComponent getCurrentCard()
	{
		// When there are no cards the current name is null, and getCard returns null.
		return getCard( getCurrentCardName() );
	}

	//---------------------------------------------------------------------
	//  Helper Classes
	//---------------------------------------------------------------------

	private static class CardInfo
	{
		public String     name;
		public String     i18nName;
		public JComponent card;

		public CardInfo( String name, String i18nName, JComponent card )
		{
			this.name     = name;
			this.i18nName = i18nName;
			this.card     = card;
		}
	}

	//---------------------------------------------
	//  Instance Variables
	//---------------------------------------------

	private final ArchLayout        m_Layout;
	private final JPanel            m_Panel;
	private final JComboBox         m_ComboBox;
	private final CardPanel          m_CardPanel;
	private final List<CardInfo> m_CardList = new ArrayList<CardInfo>();
}
