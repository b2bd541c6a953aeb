/*
 * Adapts a frame to IErrorHandler by forwarding each message and progress call unchanged to the
 * DesignerFrame methods of the same name.
 */
package com.alvator.arch;

public class DesignerFrameErrorHandler implements IErrorHandler {
	public DesignerFrameErrorHandler(ElixirFrame f) {
		// Passing any ElixirFrame that is not a DesignerFrame throws ClassCastException here.
		m_ElixirFrame = (DesignerFrame) f;
	}
	
	public void error(String msg) { m_ElixirFrame.error(msg); }
	
	public void userError(String msg) { m_ElixirFrame.userError(msg); }
	
	public void warn(String msg) { m_ElixirFrame.warn(msg); }
	
	public void info(String msg) { m_ElixirFrame.info(msg); }
	
	public void error(String msg, Throwable t) { m_ElixirFrame.error(msg, t); }
	
	public void setProgress(String s) { m_ElixirFrame.setProgress(s); }
	
	private DesignerFrame m_ElixirFrame;
}
