/*
 * Splits a paged glint document into several glint documents, one per table-of-contents entry at a
 * chosen depth. Each entry point reads the document and asks getRanges for the entries at that
 * depth. For each entry it gives write a page span that runs from the entry's page up to the next
 * entry's page, or to the end for the last entry. split gets each output stream from a callback,
 * splitToDir writes files under a directory, and splitToZip writes entries of one archive; main
 * calls splitToDir once per input file.
 */
package com.alvator.glint.splitter;

import com.alvator.glint.EyeReader;
import com.alvator.glint.EyeWriter;
import com.alvator.glint.IEye;
import com.alvator.glint.TOC;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GlintSplitter {
    /**
     * -level and -out each consume the following argument, and an unknown option is reported while
     * parsing continues. Every other argument is an input file, so "-level 2 a.glint b.glint"
     * splits both files at depth two into the current directory.
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("Usage: GlintSplitter -level # -out dir in1.glint in2.glint ...");
            System.err.println("level defaults to 1 and outdir defaults to the current directory");
            System.exit(-1);
        }
        int level = 1;
        File baseDir = new File(".");
        List<File> glints = new ArrayList<>();
        for (int i = 0; i < args.length; ++i) {
            if ("-level".equals(args[i])) {
                ++i;
                level = Integer.parseInt(args[i]);
            } else if ("-out".equals(args[i])) {
                baseDir = new File(args[++i]);
            } else if (args[i].startsWith("-")) {
                System.err.println("Unknown option: " + args[i]);
            } else
                glints.add(new File(args[i]));
        }
        final Iterator<File> it = glints.iterator();
        if (it.hasNext()) {
            while (it.hasNext()) {
                File g = it.next();
                System.out.println("Splitting " + g.getName());
                splitToDir(g, level, baseDir);
            }
            System.out.println("Done");
        } else
            System.out.println("No glints specified");
    }

    /**
     * Called once per range in document order; returning null skips that range, and split closes
     * each returned stream after writing to it.
     */
    public interface Callback {
        public OutputStream getOutputStream(TOC toc) throws IOException;
    }

    private GlintSplitter() {
    }

    public static void split(IEye eye, int tocLevel, Callback callback) throws IOException {
        TOC toc = eye.getTick();
        TOC[] ranges = getRanges(toc, tocLevel);
        for (int i = 0; i < ranges.length; ++i) {
            OutputStream os = callback.getOutputStream(ranges[i]);
            if (os != null) {
                try {
                    // Pages are numbered from one and end is exclusive: with 10 pages and ranges
                    // starting at pages 1, 4 and 7, the spans are 1-3, 4-6 and 7-10.
                    int end = eye.getPageCount() + 1;
                    if (i < (ranges.length - 1)) {
                        end = ranges[i + 1].getPageNo();
                    }
                    write(eye, ranges[i], end, os);
                } finally {
                    os.close();
                }
            }
        }
    }

    public static void splitToDir(File glint, int tocLevel, File baseDir) throws IOException {
        IEye eye = getEye(glint);
        TOC toc = eye.getTick();
        TOC[] ranges = getRanges(toc, tocLevel);
        for (int i = 0; i < ranges.length; ++i) {
            File output = new File(baseDir, getFilename(glint, ranges[i]));
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            // Rejects any name whose canonical form leaves baseDir. A title of "/../../x" on
            // book.glint gives "book-/../../x.glint", which resolves above baseDir and throws. The
            // separator appended above keeps a sibling such as "out2" from matching a base of
            // "out".
            if (!output.getCanonicalPath().startsWith(basePath))
                throw new IOException("Output file is outside " + baseDir + ": " + output);
            // Slashes in a title become separators in safe, so the file may land in a subdirectory
            // that has to be created first.
            output.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(output);
            try {
                int end = eye.getPageCount() + 1;
                if (i < (ranges.length - 1)) {
                    end = ranges[i + 1].getPageNo();
                }
                write(eye, ranges[i], end, fos);
            } finally {
                fos.close();
            }
        }
    }

    public static void splitToZip(File glint, int tocLevel, OutputStream os) throws IOException {
        IEye eye = getEye(glint);
        TOC toc = eye.getTick();
        TOC[] ranges = getRanges(toc, tocLevel);
        ZipOutputStream zos = new ZipOutputStream(os);
        for (int i = 0; i < ranges.length; ++i) {
            String filename = getFilename(glint, ranges[i]);
            // Backslashes are normalised to forward slashes and any ".." segment is refused before
            // the entry is added.
            filename = filename.replace('\\', '/');
            for (String part : filename.split("/")) {
                if ("..".equals(part))
                    throw new IOException("Invalid entry name: " + filename);
            }
            ZipEntry ze = new ZipEntry(filename);
            zos.putNextEntry(ze);
            int end = eye.getPageCount() + 1;
            if (i < (ranges.length - 1)) {
                end = ranges[i + 1].getPageNo();
            }
            write(eye, ranges[i], end, zos);
            zos.closeEntry();
        }
        // complete the archive without closing the caller's stream
        zos.finish();
        zos.flush();
    }

    /**
     * The file stream is closed as soon as the EyeReader constructor returns or throws.
     */
    private static IEye getEye(File glint) throws IOException {
        FileInputStream fis = new FileInputStream(glint);
        try {
            return new EyeReader(fis);
        } finally {
            fis.close();
        }
    }

    /**
     * Strips a trailing ".glint" and appends the cleaned title, so "book.glint" with title "Intro"
     * becomes "book-Intro.glint".
     */
    private static String getFilename(File glint, TOC toc) {
        String name = glint.getName();
        if (name.endsWith(".glint"))
            name = name.substring(0, name.length() - 6);
        return name + '-' + safe(toc.getTitle()) + ".glint";
    }

    /**
     * Replaces ':' and ';' with '_' and turns both slash characters into the platform separator;
     * every other character, '.' included, is kept.
     */
    private static String safe(String s) {
        String buff = s;
        buff = buff.replace(':', '_');
        buff = buff.replace(';', '_');
        if (File.separatorChar != '/')
            buff = buff.replace('/', File.separatorChar);
        if (File.separatorChar != '\\')
            buff = buff.replace('\\', File.separatorChar);
        return buff;
    }

    /**
     * Copies the source's page size and the resources from getResources(0), then pages from the
     * entry's page up to end exclusive; when two entries start on the same page the loop runs zero
     * times.
     */
    private static void write(final IEye eye, final TOC toc, final int end, final OutputStream os) throws IOException {
        EyeWriter w = new EyeWriter(toc.getTitle(), os, true);
        w.setSize(new Dimension(eye.getWidth(), eye.getHeight()));
        w.setResources(eye.getResources(0));
        for (int i = toc.getPageNo(); i < end; ++i) {
            w.addGlint(eye.getPage(i));
        }
        w.close();
    }

    /**
     * A null table of contents yields an empty array, so nothing is written.
     */
    private static TOC[] getRanges(TOC toc, int tocLevel) {
        List<TOC> list = new ArrayList<>();
        if (toc != null)
            buildTOCs(toc, tocLevel, list);
        TOC[] ret = new TOC[list.size()];
        list.toArray(ret);
        return ret;
    }

    /**
     * Depth 0 takes the entry itself and each further level descends one generation in child
     * order; a branch that ends before the requested depth contributes nothing.
     */
    private static void buildTOCs(TOC toc, int tocLevel, List<TOC> list) {
        if (tocLevel == 0)
            list.add(toc);
        else {
            int newTocLevel = tocLevel - 1;
            Iterator<TOC> it = toc.getChildIterator();
            while (it.hasNext()) {
                buildTOCs(it.next(), newTocLevel, list);
            }
        }
    }
}
