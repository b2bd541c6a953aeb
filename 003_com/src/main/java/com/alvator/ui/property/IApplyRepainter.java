package com.alvator.ui.property;

/**
 * Repaints what shows properties after they were applied.
 */
public interface IApplyRepainter {
    void applyRepaint();
}
