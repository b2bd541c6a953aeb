/*
 * Places the components of a SpringLayout container in a table of rows and columns, sizing each
 * column to its widest cell and each row to its tallest. Columns are handled first, then rows, and
 * finally the container's south and east edges are tied to the total size.
 */
package com.alvator.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays a SpringLayout container out as a grid.
 */
public class SpringUtilities {
    private SpringUtilities() {
    }

    /**
     * Arranges the first rows*cols children in a grid, row by row; each column is as wide as its
     * widest child and each row as high as its highest.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY, int xPad, int yPad) {
        // The parent must use SpringLayout, or this cast throws ClassCastException; it must also
        // hold at least rows*cols components.
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                // Spring.max yields the width of the widest cell in this column, and that width is
                // then given to every cell in the column.
                width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setX(x);
                cons.setWidth(width);
            }
            // For example, with initialX 6, xPad 6 and column widths 50 and 80, column 0 starts at
            // 6, column 1 at 62, and the parent's east edge ends up at 148.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setY(y);
                cons.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        // Binding the parent's edges to the totals makes its preferred size cover the whole grid
        // plus one trailing pad.
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }

    private static Component cell(Container parent, int row, int col, int cols) {
        // Children are taken in row-major order: with 3 columns, row 1, column 2 is component 5.
        return parent.getComponent(row * cols + col);
    }
}
