/*
 * AWT bar of first, previous, next and last buttons around a page number field and a total label,
 * driving an INavigation. Each button, or Enter in the field, calls the navigation and writes the
 * resulting page back into the field. setStatus then enables only the moves that the current page
 * allows.
 */
package com.alvator.glint.awt;

import com.alvator.ui.INavigation;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class JNavigationPanel extends Panel implements ActionListener
{
	public static final String BASE = "i18n/base";
	
	public static final String FIRST_PAGE = "FirstPage";
	public static final String PREVIOUS_PAGE = "PreviousPage";
	public static final String NEXT_PAGE = "NextPage";
	public static final String LAST_PAGE = "LastPage";
	public static final String GOTO_PAGE = "GotoPage";
	
	public JNavigationPanel(INavigation nav)
	{
		this(nav, FlowLayout.LEFT);
	}
	
	public JNavigationPanel(INavigation nav, int alignment)
	{
		m_Navigation = nav;
		buildView(alignment);
		setStatus();
	}
	
	public INavigation getNavigation()
	{
		return m_Navigation;
	}
	
	void firstPage()
	{
		m_Navigation.first();
		m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
		setStatus();
	}
	
	void previousPage()
	{
		if( m_Navigation.previous() )
		{
			m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
			setStatus();
		}
	}
	
	void nextPage()
	{
		if( m_Navigation.next() )
		{
			m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
			setStatus();
		}
	}
	
	void lastPage()
	{
		m_Navigation.last();
		m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
		setStatus();
	}
	
	void gotoPage()
	{
		try
		{
			// Text that is not a number, or a page outside the range, leaves the navigation
			// unchanged. The last line writes the current page back either way, so typing 9 with 5
			// pages restores the old number.
			int ipage = Integer.valueOf(m_Goto.getText());
			if( m_Navigation.gotoPage(ipage) )
			{
				m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
				setStatus();
			}
		}
		catch( NumberFormatException e )
		{
		}
		m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		// Commands are compared by reference with the constants that newImageButton set on the
		// buttons. Any other command, such as the field's, is handled as a page entry.
		if( cmd == FIRST_PAGE ) firstPage();
		else if( cmd == PREVIOUS_PAGE ) previousPage();
		else if( cmd == NEXT_PAGE ) nextPage();
		else if( cmd == LAST_PAGE ) lastPage();
		else gotoPage(); 
	}
	
	private void buildView(int alignment)
	{
		FlowLayout lm = new FlowLayout(alignment);
    	lm.setHgap(1);
    	setLayout(lm);
		
		m_First = newImageButton(FIRST_PAGE);
		m_Previous = newImageButton(PREVIOUS_PAGE);
		m_Next = newImageButton(NEXT_PAGE);
		m_Last = newImageButton(LAST_PAGE);

		add(m_First);
		add(m_Previous);
		
		m_Goto = new TextField(String.valueOf(m_Navigation.getPageNo()), 3);
		m_Goto.addActionListener(this);
		add(m_Goto);
		
		m_TotalPage = new Label();
		m_TotalPage.setText("/ " + m_Navigation.getPageCount());
		add(m_TotalPage);

		add(m_Next);
		add(m_Last);
	}

	/**
	 * Updates text only; callers follow with setStatus to update which controls are enabled.
	 */
	public void refresh()
	{
		m_Goto.setText(String.valueOf(m_Navigation.getPageNo()));
		m_TotalPage.setText("/ " + m_Navigation.getPageCount());
	}

	public void setStatus()
	{
		int cur = m_Navigation.getPageNo();
		int total = m_Navigation.getPageCount();
		
		// Both values being zero is the no-document state, as a Navigator without a viewer
		// reports, and it disables everything.
		if( cur == 0 && total == 0 )
		{
			m_First.setEnabled(false);
			m_Previous.setEnabled(false);
			m_Goto.setEnabled(false);
			m_Next.setEnabled(false);
			m_Last.setEnabled(false);
			m_TotalPage.setEnabled(false);
			return;
		}
		
		// For example, on page 1 of 5, first and previous are off while next and last are on. The
		// field is usable only when there is more than one page.
		m_First.setEnabled(cur > 1);
		m_Previous.setEnabled(cur > 1); 
		m_Goto.setEnabled(total > 1);
		m_Next.setEnabled(cur < total);
		m_Last.setEnabled(cur < total);
		m_TotalPage.setEnabled(true);
	}

	public Button newImageButton(String text)
	{
		Button ret = new Button(text);
		ret.setActionCommand(text);
		ret.addActionListener(this);
		return ret;
	}

	private INavigation m_Navigation;
	private Button		m_First;
	private Button		m_Previous;
	private Button		m_Next;
	private Button		m_Last;
	private TextField	m_Goto;
	private Label		m_TotalPage;
}
