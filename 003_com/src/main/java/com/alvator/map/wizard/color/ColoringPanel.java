package com.alvator.map.wizard.color;

import com.alvator.map.I18N;

import javax.swing.JComponent;

/**
 * JPanel for displaying and editing color and paint specifications.
 */
public class ColoringPanel
{
	//---------------------------------------------------------------------
	//  Public Constructor
	//---------------------------------------------------------------------

	/**
	 * Construct a ColoringPanel.
	 */
	public ColoringPanel()
	{
		// Each card name must equal the KIND prefix of its specification, because setConfig
		// selects the card by the text before '('. The order here sets the combo order, and
		// "array" comes first, so it is the initial card.
		addCard( "array", "Coloring.Array", m_ArrayPanel );
		addCard( "gradient2", "Coloring.Gradient2", m_Gradient2Panel );
		addCard( "gradient3", "Coloring.Gradient3", m_Gradient3Panel );
		addCard( "image", "Coloring.Image", m_ImagePanel );
		addCard( "lookup", "Coloring.Lookup", m_LookupPanel );

		// Must follow all addCard calls. Cards added later would not appear in the combo.
		m_Panel.buildCombo();
		I18N.MAP_MAP.injectComponents( "ColoringPanel.", getComponent() );
	}

	//---------------------------------------------------------------------
	//  Public Methods
	//---------------------------------------------------------------------

	/**
	 * Working interface to a coloring panel for color and color fill
	 * specific modes.
	 *
	 * <p>There is no way to tell if "setConfig()" failed</p>
	 */
	interface AlgorithmPanel
	{
		/**
		 * Set the configuration for this AlgorithmPanel from the supplied
		 * specification, if valid.
		 *
		 * <p>If the configuration is invalid, this method must do
		 * nothing.</p>
		 *
		 * @param s the specification
		 */
		void setConfig( String s );

		/**
		 * Return the specification defined by this AlgorithmPanel; or
		 * null if the specification is invalid.
		 *
		 * <p>Note that this method must return a non-null value if the
		 * state of this AlgorithmPanel is valid.</p>
		 *
		 * @return the specification
		 */
		String getConfig();

		/**
		 * Return true if this coloring algorithm can support the concept
		 * of a continuous range (for kinds of coloring).
		 *
		 * @return true if a continuous range (for kinds of coloring) is
		 *         supported
		 */
		boolean isContinuousRangeSupported();
	}

	/**
	 * Set the current color information.
	 *
	 * <p>If invalid, the current color information is left
	 * unchanged.</p>
	 *
	 * @param s the color specification
	 */
	public void setConfig( String s )
	{
		// Example: "gradient2(Red|Yellow)" selects the card named "gradient2". A null string, a
		// string with no '(' or with '(' first, or an unknown kind leaves everything unchanged.
		if ( s != null )
		{
			int idx = s.indexOf( '(' );

			if ( idx > 0 )
			{
				String name = s.substring( 0, idx );

				AlgorithmPanel panel = (AlgorithmPanel) m_Panel.getCard( name );

				if ( panel != null )
				{
					panel.setConfig( s );
					// The card is shown after it takes the configuration, which also moves the
					// combo selection.
					m_Panel.showCard( name );
				}
			}
		}
	}

	/**
	 * Return the current color information.
	 *
	 * <p>All return values are of the form KIND(...), where KIND is
	 * the kind of color information, and the ... is defined by the
	 * kind.</p>
	 *
	 * <p>Note that different kinds of color have different syntaxes.</p>
	 *
	 * @return the current color information
	 */
	public String getConfig()
	{
		// Every card added in the constructor implements AlgorithmPanel, so the cast holds for
		// whichever card is current.
		JComponent    comp = m_Panel.getCurrentCard();
		AlgorithmPanel p   = (AlgorithmPanel) comp;

		return p.getConfig();
	}

	/**
	 * @return true if a continuous range is supported.
	 */
	public boolean isContinuousRangeSupported()
	{
		JComponent    comp = m_Panel.getCurrentCard();
		AlgorithmPanel p   = (AlgorithmPanel) comp;

		return p.isContinuousRangeSupported();
	}

	/**
	 * Return the JComponent for this ColoringPanel.
	 *
	 * @return the JComponent
	 */
	public JComponent getComponent()
	{
		return m_Panel.getComponent();
	}

	//---------------------------------------------------------------------
	//  Instance Methods
	//---------------------------------------------------------------------

	private void addCard( String name, String i18nKey, JComponent c )
	{
		m_Panel.addCard( name, I18N.MAP.getString( i18nKey ), c );
	}

	//---------------------------------------------------------------------
	//  Instance Variables
	//---------------------------------------------------------------------

	private final ComboCardPanel m_Panel          = new ComboCardPanel();
	/**
	 * Field initialisers run before the constructor body, so these panels exist when addCard is
	 * called.
	 */
	private final ArrayPanel     m_ArrayPanel     = new ArrayPanel();
	private final Gradient2Panel m_Gradient2Panel = new Gradient2Panel();
	private final Gradient3Panel m_Gradient3Panel = new Gradient3Panel();
	private final ImagePanel     m_ImagePanel     = new ImagePanel();
	private final LookupPanel    m_LookupPanel    = new LookupPanel();
}
