package com.alvator.ui;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Unless there is a good reason, make your TabComponent extend from this.
 * It will save you some typing.
 *
 */
public abstract class TabComponent extends JPanel implements ITabComponent {
    public TabComponent() {
        super();
    }

    public TabComponent(LayoutManager lm) {
        super(lm);
    }

    // ITabComponent implementation
    /**
     * Returns the name of the tab. Must be overridden.
     */
    public abstract String getName();
    /**
     * Returns the message for the tab. Must be overridden.
     */
    public abstract String getMessage();
    /**
     * Performs the finish action of the tab. Must be overridden.
     */
    public abstract void performFinish();

    /**
     * Returns the component, simply return <tt>this</tt>.
     */
    public JComponent getComponent() {
        // The panel itself is the tab's content, so subclasses lay out their widgets on this.
        return this;
    }
    /**
     * Returns false.
     */
    public boolean containsProperty(String name) {
        // By default the tab claims no properties; override to report the ones it handles.
        return false;
    }
    /**
     * Does nothing, override if needed.
     */
    public void entered() {
    }
    /**
     * Does nothing, override if needed.
     */
    public void exited() {
    }
}
