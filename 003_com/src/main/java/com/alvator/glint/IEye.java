package com.alvator.glint;

/**
 * A multi-page glint document: shared resources, pages, table of contents and print attributes.
 */
public interface IEye {
    int getWidth();

    int getHeight();

    String getName();

    int getPageCount();

    void getResources(IGlint g);

    int getResourceCount();

    byte[] getResources(int idx);

    void getPage(int no, IGlint g);

    byte[] getPage(int no);

    TOC getTick();

    PrintAttributes getPrintAttributes();

    PageSetup getPageSetup(int no);

    /**
     * Size and orientation of one page (orientation 2 is landscape).
     */
    static final class PageSetup {
        public final int width;
        public final int height;
        public final int orientation;

        public PageSetup(int width, int height, int orientation) {
            this.width = width;
            this.height = height;
            this.orientation = orientation;
        }
    }
}
