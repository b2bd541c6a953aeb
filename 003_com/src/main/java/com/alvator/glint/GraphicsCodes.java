package com.alvator.glint;

/**
 * Header constants of a glint page stream: MARKER, then VERSION (byte 2 is the minor version; 1 is
 * the old format with font sizes in points), then width, height and orientation. BASE64 prefixes
 * a page that was written as base64 text.
 */
public interface GraphicsCodes {
    ConstBytes MARKER = new ConstBytes(new byte[] { 0x47, 0x4c, 0x4e, 0x54 });

    ConstBytes VERSION = new ConstBytes(new byte[] { 0, 2, 2, 0 });

    ConstBytes BASE64 = new ConstBytes(new byte[] { 0x42, 0x41, 0x53, 0x45, 0x36, 0x34, 0x3a });
}
