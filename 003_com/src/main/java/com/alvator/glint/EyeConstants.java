package com.alvator.glint;

/**
 * Header constants of an Eye (multi-page) stream. The marker differs from GraphicsCodes.MARKER
 * and is as long, so that the first bytes tell the two apart.
 */
public interface EyeConstants {
    ConstBytes MARKER = new ConstBytes(new byte[] { 0x45, 0x59, 0x45, 0x32 });

    ConstBytes VERSION = new ConstBytes(new byte[] { 0, 2, 2, 0 });
}
