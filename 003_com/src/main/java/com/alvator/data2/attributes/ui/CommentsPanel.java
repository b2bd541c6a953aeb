/*
 * Edits a Comments attribute as free text. The constructor calls buildUI, which creates a
 * scrolling text area of 10 rows by 30 columns. setAttribute copies the attribute's text into the
 * area, and getAttribute builds a new Comments from whatever the area holds.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.Comments;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommentsPanel implements IDataAttributePanel
{
	private JPanel m_Panel ;
	private JTextArea m_CommentsText ;
	
	public CommentsPanel()
	{
		buildUI() ;
	}
	
	public String getType()
	{
		return "Comments" ;	
	}
	
	public JComponent getComponent()
	{
		return m_Panel ;	
	}
	
	public void setAttribute(DataAttribute da)
	{
		// The cast throws ClassCastException for any attribute that is not a Comments.
		Comments c = (Comments) da ;
		m_CommentsText.setText(c.getComments()) ;	
	}
	
	public DataAttribute getAttribute()
	{
		return new Comments(m_CommentsText.getText()) ;
	}
	
	public void setEnabled(boolean b)
	{
		// Only editability changes, so in read-only mode the text can still be scrolled and
		// selected.
		m_CommentsText.setEditable(b) ;	
	}
	
	protected void buildUI()
	{
		m_Panel = new JPanel(new BorderLayout()) ;
		m_CommentsText = new JTextArea(10, 30) ;
		m_CommentsText.setLineWrap(false) ;
		m_Panel.add(new JScrollPane(m_CommentsText)) ;
	}
}
