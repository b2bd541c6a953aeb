/*
 * Static helpers for printing: a factory that returns the printer, a conversion from a page size
 * to a standard media name, and builders for page ranges.
 */
package com.alvator.print;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;

import org.apache.log4j.Logger;

public class PrinterUtil {

    public static IPrinter getPrinter()
    {
        return new CanvasPrinter14();
    }

    public static MediaSizeName getNameFromMediaSize(float width, 
                                                     float height) 
    {
        try {
            // convert to mm
            width = width*25.4f/1440.0f;
            height = height*25.4f/1440.0f;

            MediaSizeName msn = MediaSize.findMedia(width, 
                                                    height, 
                                                    MediaSize.MM);
            if(msn == null) {
                return null;
            }

            return msn;
        }catch(Exception e) {
            m_Log.warn("MediaSizeName error: width=" + width 
                                        + ", height=" + height);

            return null;
        }            
    }

    /**
     * Covers pages 1 to noofpages, so zero pages makes PageRanges throw IllegalArgumentException.
     */
    public static PageRanges generateRange(int noofpages) 
    {
        return new PageRanges(1, noofpages);
    }

    public static PageRanges generateRange(String range, 
                                           int noofpage) 
    {
        // replace number of pages
        int idx = range.indexOf("${##}");
        // Only the first "${##}" is replaced by the page count, and the 5 characters of the token
        // are skipped, e.g. "2-${##}" with 12 pages becomes "2-12".
        if (idx >= 0) {
            range = range.substring(0, idx) 
                      + noofpage + range.substring(idx+5);
        }
        return new PageRanges(range);
    }

    private static Logger m_Log = Logger.getLogger(PrinterUtil.class);
}
