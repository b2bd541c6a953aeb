package com.alvator.map.wizard.color;

import com.alvator.ui.SwingUtil;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * CardLayout wrapper for simplified use of CardLayout.
 *
 * <p>The concept of a "current" card has been added, along with other
 * minor interface added for convenience.</p>
 */
public class CardPanel
{
	//---------------------------------------------------------------------
	//  Public Constructors
	//---------------------------------------------------------------------

	/**
	 * Construct a CardPanel.
	 */
	public CardPanel()
	{
		// ComboCardPanel's layout rules refer to this panel by the name "cards".
		m_Panel.setName( "cards" );
		m_Layout = new CardLayout();
		m_Panel.setLayout( m_Layout );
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
		SwingUtil.setEnabled( m_Panel, b );
	}

	/**
	 * Add a new card to this CardPanel, using the specified name and
	 * JComponent.
	 *
	 * <p>If this is the first card, it is made the "current" card.</p>
	 *
	 * @param name the card name
	 * @param card the card's JComponent
	 */
	public void addCard( String name, JComponent card )
	{
		m_Panel.add( name, card );

		// CardLayout shows the first component added, so the first card also becomes the current
		// one.
		if ( m_CurrentCard == null )
		{
			m_CurrentCard = name;
		}
	}

	/**
	 * Show the card with the specified name and make it the "current"
	 * card.
	 *
	 * @param name the card name
	 */
	public void showCard( String name )
	{
		m_Layout.show( m_Panel, name );
		m_CurrentCard = name;
	}

	/**
	 * Return the name of the currently shown card.
	 *
	 * @return the name of the currently shown card, or null if there
	 *         are no cards
	 */
	public String getCurrentCard()
	{
		return m_CurrentCard;
	}

	//---------------------------------------------------------------------
	//  Instance Variables
	//---------------------------------------------------------------------

	private final JPanel m_Panel = new JPanel();
	private final CardLayout m_Layout;
	/**
	 * Tracked here because CardLayout offers no way to ask which card is visible.
	 */
	private String m_CurrentCard;
}
