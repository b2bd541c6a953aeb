package com.alvator.glint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility for creating an {@link com.alvator.glint.IEye eye} around an
 * {@link java.io.InputStream stream} or a {@link java.io.File file}.
 */
public final class GlintUtil {
    // =================================================================
    // Constructors
    // =================================================================

    /**
     * Prevents instantiation.
     */
    private GlintUtil() {}

    // =================================================================
    // Static Public Methods
    // =================================================================

    /**
     * Wraps the specified input stream in an {@link EyeReader}.
     *
     * @param is InputStream the glint data.
     *
     * @return IEye wrapper of the stream.
     *
     * @throws IOException if an error occurs reading the data.
     */
    public static IEye read(InputStream is) throws IOException {
        // The caller keeps ownership of the stream, which is not closed here.
        return new EyeReader(is);
    }

    /**
     * Reads the specified file with an {@link EyeReader}, closing the file
     * stream afterwards.
     *
     * @param f File the glint data.
     *
     * @return IEye reader of the file.
     *
     * @throws IOException if an error occurs reading the data.
     */
    public static IEye read(File f) throws IOException {
        FileInputStream fis = null;
        try {
            // The file stream is closed in the finally block whether the EyeReader constructor
            // returns or throws. Anything the eye needs from the file must therefore be read
            // during construction.
            fis = new FileInputStream(f);
            return new EyeReader(fis);
        }
        finally {
            if (fis != null) {
                // An IOException from close propagates and replaces any exception already thrown
                // by the constructor.
                fis.close();
            }
        }
    }

}
