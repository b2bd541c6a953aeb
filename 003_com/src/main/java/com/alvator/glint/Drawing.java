/*
 * Rasterizes lines, polylines and circles onto an AWT Graphics pixel by pixel, and the Pen-based
 * calls take their color and thickness from the pen. Thick lines are drawn by stamping a filled
 * square at each Bresenham step.
 */
package com.alvator.glint;

/**
 * Detailed drawing routines.<p>
 *
 * Includes drawing lines with thickness.
 *
 */
public final class Drawing {

    private Drawing() {
    }



    public static void drawLine(java.awt.Graphics g, Pen pen,
                            int x1, int y1, int x2, int y2) {
        g.setColor(pen.getColor().getAWTColor());
        // Pen width is divided by 20 with integer division, so widths below 40 give 0 or 1 and
        // take the single-pixel path, while a width of 60 gives 3-pixel squares.
        drawLine(g, pen.getWidth() / 20, pen.getStyle(), x1, y1, x2, y2);
    }

    public static void drawPolyline(java.awt.Graphics g, Pen pen,
                            int[] xs, int[] ys) {
        g.setColor(pen.getColor().getAWTColor());
        int width = pen.getWidth() / 20;
        int style = pen.getStyle();
        // Consecutive point pairs become segments, so n points draw n-1 segments and fewer than
        // two points draw nothing.
        for (int i = 0; i < xs.length - 1; i++) {
            drawLine(g, width, style, xs[i], ys[i], xs[i + 1], ys[i + 1]);
        }

    }




    // Bresenham line drawing, optionally with square pixels of the given width
    public static void drawLine(java.awt.Graphics g,
                                int width, int style,
                                int x1, int y1, int x2, int y2) {
        boolean xyswap = false;

            // For steep lines the axes are swapped so x is always the axis that steps by one; the
            // swap is undone when plotting.
            if (Math.abs(x2 - x1) < Math.abs(y2 - y1)) {
              xyswap = true;
              int h = x1; x1 = y1; y1 = h;
              h = x2; x2 = y2; y2 = h;
            }
            // Orders the endpoints so x increases, letting both loops count only upward.
            if (x2 < x1) {
              // swap start&end points
              int h = x1; x1 = x2; x2 = h;
              h = y1; y1 = y2; y2 = h;
            }

            int ystep = (y2 > y1) ? 1 : -1;

            int dx = Math.abs(x2 - x1);
            int dy =  Math.abs(y2 - y1);

            int x = x1;
            int y = y1;
            // Bresenham decision term: when it is positive, y steps toward the end point. For
            // (0,0) to (4,2), dx is 4, dy is 2 and e starts at 0, giving pixels (0,0), (1,0),
            // (2,1) and (3,1).
            int e = 2 * dy - dx;                //init error

            if (width > 1) {
                // Runs dx times, plotting from the start point up to but not including the end
                // point, so a zero-length line draws nothing.
                for ( int i=x1; i<x1+dx; i++ ){
                  if ( xyswap )
                     drawPixel(g, y,x, width, width );
                  else
                      drawPixel(g, x,y, width, width );
                  x++;
                  if (e > 0) {
                    y += ystep;
                    e += (2 * (dy - dx));
                  } else {
                    e += (2 * dy);
                  }
                }
            } else {
                for ( int i=x1; i<x1+dx; i++ ){
                  if ( xyswap )
                     drawPixel(g, y,x);
                  else
                      drawPixel(g, x,y);
                  x++;
                  if (e > 0) {
                    y += ystep;
                    e += (2 * (dy - dx));
                  } else {
                    e += (2 * dy);
                  }
                }
            }
    }

    public static void drawCircle(java.awt.Graphics g, int cx, int cy, int r) {
        // midpoint circle algorithm, one octant mirrored eight ways
        int x = 0;
        int y = r;
        // Midpoint decision value, started at 1.25 - r; each step moves east, or southeast when d
        // is not negative, tracing one octant from the top until y meets x.
        float d = 1.25f - r;
        circlePoint(g, cx, cy, x, y);
        while (y > x){
            if (d < 0){
                //select E
                d += (2*x+3);
                x++;
            }
            else{
                //select SE
                d += (2*(x-y)+5);
                x++;
                y--;
            }
            circlePoint(g, cx, cy, x, y);
         }
    }

    public static void drawPixel(java.awt.Graphics g, int x, int y, int thickx, int thicky) {
        // Centers the square on the point, so a width of 3 covers x-1 to x+1; each row is drawn as
        // one horizontal drawLine.
        x -= thickx/2;
        y -=  thicky/2;
        for (int i = y; i < y + thicky; i++) {
            g.drawLine(x, i , x + thickx -1, i);
        }

    }

    public static void drawPixel(java.awt.Graphics g, int x, int y) {
        // A zero-length drawLine plots a single pixel.
        g.drawLine(x,y,x,y);
    }

    private static void circlePoint(java.awt.Graphics g, int cx, int cy, int x, int y) {
        // Mirrors the octant point into all eight octants around the center.
        drawPixel(g, cx+x,cy+y);
        drawPixel(g, cx+x,cy-y);
        drawPixel(g, cx-x,cy+y);
        drawPixel(g, cx-x,cy-y);
        drawPixel(g, cx+y,cy+x);
        drawPixel(g, cx+y,cy-x);
        drawPixel(g, cx-y,cy+x);
        drawPixel(g, cx-y,cy-x);
    }
}
