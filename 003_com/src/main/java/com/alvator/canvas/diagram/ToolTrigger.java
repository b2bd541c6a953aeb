package com.alvator.canvas.diagram;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <code>ToolTrigger</code> is used to establish listeners
 * for each tool's button in a <code>ToolBox</code>.
 */
public class ToolTrigger implements ActionListener {
    protected ICanvas m_Canvas;
    protected MouseTool m_MouseTool;

    /**
     * <code>ToolTrigger</code> creation.
     *
     * @param canvas canvas
     * @param mouseTool tool associated with a button
     */
    public ToolTrigger(ICanvas canvas, MouseTool mouseTool) {
        m_Canvas = canvas;
        m_MouseTool = mouseTool;
    }

    /**
     * Set the canvas' tool to the button's tool.
     *
     * @param e button pressed event
     */
    public void actionPerformed(ActionEvent e) {
        // Each press installs this same MouseTool instance as the canvas tool, replacing whatever
        // tool was active before.
        m_Canvas.setTool(m_MouseTool);
    }
}
