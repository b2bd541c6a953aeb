/*
 * Turns action and item events into ChangeEvents: both listener methods notify every registered
 * ChangeListener with one shared ChangeEvent whose source is the object given to the constructor.
 * The list is created on the first add, so firing before any listener is added does nothing.
 */
package com.alvator.ensemble.cube;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeSupport implements ActionListener, ItemListener {
	public ChangeSupport(Object source) {
		m_ChangeEvent = new ChangeEvent(source);
	}
	public void addChangeListener(ChangeListener cl) {
		if(m_Listeners == null)
			m_Listeners = new ArrayList<ChangeListener>();

		m_Listeners.add(cl);
	}
	public void removeChangeListener(ChangeListener cl) {
		if(m_Listeners != null) 
			m_Listeners.remove(cl);
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		fireChanged();
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		fireChanged();
	}
	public void fireChanged() {
		if( m_Listeners != null) 
			for(ChangeListener cl : m_Listeners)
				cl.stateChanged(m_ChangeEvent);
	}
	private List<ChangeListener> m_Listeners;
	private ChangeEvent m_ChangeEvent;
}
