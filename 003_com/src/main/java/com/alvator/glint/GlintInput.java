/*
 * Decodes a binary stream of drawing instructions and replays each one onto an IGlint target. When
 * a header is present, its marker and version are checked and its page width, height and
 * orientation are passed to init before any instruction is read. getPageSetup reads those same
 * page fields from a byte array without drawing anything. Each instruction is a one-byte code
 * followed by big-endian fields read through DataInputStream. Definition codes register fonts,
 * colors, pens, images and strings on the target, and draw codes pass short ids for the target to
 * resolve.
 */
package com.alvator.glint;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Holds no fields, so MARKER and VERSION come from GraphicsCodes. Per-call state such as the twips
 * flag and the image counter lives in locals of read and starts fresh on each call.
 */
public class GlintInput implements GraphicsCodes {

/**
 * Reads a block of graphics instructions and draws image
 */
public static void read(final InputStream is, final boolean hasHeader, final IGlint g) throws GlintException {
	// Delegates with zero offsets, so no shift is applied before the loop, though the finally
	// block still calls offsetOrigin(0, 0).
	read(is, hasHeader, g, 0, 0);
}

/**
 * Expects bytes to start with a header in the layout read parses, but skips the marker and version
 * without checking them.
 */
public static IEye.PageSetup getPageSetup(byte[] bytes) throws GlintException {
    try {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        // Page fields start right after the marker and version bytes; for example, a 4-byte marker
        // and a 4-byte version put width at offset 8.
        int start = GlintInput.MARKER.length() + GlintInput.VERSION.length();
        // skipBytes can skip fewer bytes than asked when the array is shorter, so the count is
        // checked.
        int skipLen = dis.skipBytes(start);
        if (skipLen != start) {
            throw new GlintException("Unable to skip header");
        }
        // Width and height are 4-byte big-endian ints and orientation is one unsigned byte. A
        // read() at the array end yields -1, which is passed on as the orientation.
        int width = dis.readInt();
        int height = dis.readInt();
        int orientation = dis.read();
        dis.close();

        return new IEye.PageSetup(width, height, orientation);
    }
    catch (IOException ex) {
        throw new GlintException("Unable to read page setup", ex);
    }
}

/**
 * Reads a block of graphics instructions and draws image
 */
public static void read(final InputStream is, final boolean hasHeader, final IGlint g, final int xOffset, final int yOffset) throws GlintException {
	// Set only from the header's version byte 2, so a headerless stream always keeps font sizes
	// unscaled.
	boolean makeFontSizeTwips = false;
	// Names defined images "image0", "image1" and so on, in the order they are defined during this
	// call.
	int imageCount = 0;
	DataInputStream dis = new DataInputStream(is);
	
	try {
		if (hasHeader) {
		// Check the marker
			final int mlen = MARKER.length();
			// Compares each stream byte with the marker in turn and reports the index of the first
			// mismatch.
			for (int i = 0; i < mlen; i++)
				if (dis.read() != MARKER.get(i))
					throw new GlintException("Error at marker " + i);
		// Read the version and check it
			final int vlen = VERSION.length();
			final byte[] ver = new byte[vlen];
			// readFully throws EOFException if the stream ends before all version bytes arrive.
			dis.readFully(ver);
			// The major version in bytes 0-1 is compared first, then byte 2 when the majors
			// match, so a newer version is rejected. A byte 2 of 1 turns on twips scaling.
			final int major = ((ver[0] & 0xff) << 8) | (ver[1] & 0xff);
			// Bytes 0 and 1 form a big-endian major; for example, 0x01 then 0x02 gives 258. A
			// stream whose major is 2 is rejected when ours is 1, and bytes {0,1,1} are rejected
			// against ours {0,1,0}.
			final int ourMajor = ((VERSION.get(0) & 0xff) << 8) | (VERSION.get(1) & 0xff);
			if (major > ourMajor || (major == ourMajor && ver[2] > VERSION.get(2)))
				throw new GlintException("Unsupported version [" + ver[0] + ver[1] + "." + ver[2] + ver[3]);
			// With this flag on, codes 128 to 130 multiply font sizes by 20.
			if (ver[2] == 1) {
				makeFontSizeTwips = true;
			}
			// Java evaluates arguments left to right, so the stream order is width, height,
			// orientation, the same order getPageSetup reads.
			g.init(dis.readInt(), dis.readInt(), dis.read());
		}

		// The shift is applied once before any instruction, so every coordinate that follows is
		// displaced, and the finally block removes it again.
		if (xOffset != 0 || yOffset != 0) {
			g.offsetOrigin(xOffset, yOffset);
		}

		try {
			while (true) {
				// read() returns -1 at end of stream, so the block ends cleanly on either a 0 code
				// or EOF between instructions. EOF inside an instruction's fields throws instead.
				final int iCode = dis.read();
				if (iCode <= 0)
					return;
				// There is no default branch, so an unknown code consumes no further bytes and the
				// next byte is read as a new code.
				switch (iCode) {
				case 1: { // horizontal line
					// Pen ids are 2-byte shorts. A horizontal line stores a single y and reuses it
					// for both ends.
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final int x1 = dis.readInt();
					final int y1 = dis.readInt();
					final int x2 = dis.readInt();
					g.drawLine(pen, x1, y1, x2, y1);
					continue;
				}
				case 2: { // vertical line
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final int x1 = dis.readInt();
					final int y1 = dis.readInt();
					final int y2 = dis.readInt();
					// Reuses x1 for both ends, so only the y coordinates differ.
					g.drawLine(pen, x1, y1, x1, y2);
					continue;
				}
				case 3: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final int x1 = dis.readInt();
					final int y1 = dis.readInt();
					final int x2 = dis.readInt();
					final int y2 = dis.readInt();
					g.drawLine(pen, x1, y1, x2, y2);
					continue;
				}
				case 4: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					// The point count comes before the coordinates, which follow as interleaved
					// x,y pairs.
					final int noPoints = dis.readInt();
					final int[][] points = readPoints(dis, noPoints);
					final int[] xs = points[0];
					final int[] ys = points[1];
					g.drawPolyline(pen, xs, ys);
					continue;
				}
				case 16: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final IGlint.ColorId fill = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					g.drawRect(pen, fill, x, y, w, h);
					continue;
				}
				case 17: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final IGlint.ColorId fill = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					final int sides = dis.read();
					g.drawCellRect(pen, fill, x, y, w, h, sides);
					continue;
				}
				case 18: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final IGlint.ColorId fill = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					final int rx = dis.readInt();
					final int ry = dis.readInt();
					g.drawRoundRect(pen, fill, x, y, w, h, rx, ry);
					continue;
				}
				case 19: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final IGlint.ColorId fill = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					g.drawEllipse(pen, fill, x, y, w, h);
					continue;
				}
				case 20: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final IGlint.ColorId fill = new IGlint.ColorId(dis.readShort());
					final int noPoints = dis.readInt();
					final int[][] points = readPoints(dis, noPoints);
					final int[] xs = points[0];
					final int[] ys = points[1];
					g.drawPolygon(pen, fill, xs, ys);
					continue;
				}
				case 21: {
					final IGlint.PenId pen = new IGlint.PenId(dis.readShort());
					final IGlint.ColorId fill = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					final int rx = dis.readInt();
					final int ry = dis.readInt();
					final int sides = dis.read();
					g.drawRoundCellRect(pen, fill, x, y, w, h, rx, ry, sides);
					continue;
				}
				case 80: {
					final IGlint.ImageId im = new IGlint.ImageId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					g.drawImage(im, x, y);
					continue;
				}
				case 81: {
					final IGlint.ImageId im = new IGlint.ImageId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					g.drawScaledImage(im, x, y, w, h);
					continue;
				}
				case 82: {
					final IGlint.ImageId im = new IGlint.ImageId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int srcX = dis.readInt();
					final int srcY = dis.readInt();
					final int srcW = dis.readInt();
					final int srcH = dis.readInt();
					g.drawSubImage(im, x, y, srcX, srcY, srcW, srcH);
					continue;
				}
				case 83: {
					final IGlint.ImageId im = new IGlint.ImageId(dis.readShort());
					final int dstX = dis.readInt();
					final int dstY = dis.readInt();
					final int dstW = dis.readInt();
					final int dstH = dis.readInt();
					final int srcX = dis.readInt();
					final int srcY = dis.readInt();
					final int srcW = dis.readInt();
					final int srcH = dis.readInt();
					g.drawScaledSubImage(im, dstX, dstY, dstW, dstH, srcX, srcY, srcW, srcH);
					continue;
				}
				case 96: {
					final int x = dis.readInt();
					final int y = dis.readInt();
					// Both offsetOrigin and setOrigin here come from the stream; the finally block
					// undoes only xOffset and yOffset, not these.
					g.offsetOrigin(x, y);
					continue;
				}
				case 97: {
					final int x = dis.readInt();
					final int y = dis.readInt();
					g.setOrigin(x, y);
					continue;
				}
				case 98: {
					// readUTF reads a 2-byte length and then modified UTF-8, so each string holds
					// at most 65535 encoded bytes.
					final String url = dis.readUTF();
					// The single-string form passes a null description.
					g.setURL(url, null);
					continue;
				}
				case 99: {
					final String url = dis.readUTF();
					final String description = dis.readUTF();
					g.setURL(url, description);
					continue;
				}
				case 100: {
					g.resetURL();
					continue;
				}
				case 101: {
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					// The loop does not check that pushes and pops are balanced; pairing is left
					// to the stream.
					g.pushClip(x, y, w, h);
					continue;
				}
				case 102: {
					g.popClip();
					continue;
				}
				case 103: {
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int w = dis.readInt();
					final int h = dis.readInt();
					final int rx = dis.readInt();
					final int ry = dis.readInt();
					final int sides = dis.read();
					g.pushClip(x, y, w, h, rx, ry, sides);
					continue;
				}
				// Text codes 112-117 pass alignment 1 (left), 2 (centre) or 3 (right)
				case 112: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final String txt = dis.readUTF();
					g.drawText(font, color, x, y, 1, txt);
					continue;
				}
				case 113: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final String txt = dis.readUTF();
					g.drawText(font, color, x, y, 2, txt);
					continue;
				}
				case 114: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final String txt = dis.readUTF();
					g.drawText(font, color, x, y, 3, txt);
					continue;
				}
				case 115: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					// The angle is a full int and comes before the text, unlike the unrotated
					// codes.
					final int angle = dis.readInt();
					final String txt = dis.readUTF();
					g.drawRotatedText(font, color, x, y, 1, angle, txt);
					continue;
				}
				case 116: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int angle = dis.readInt();
					final String txt = dis.readUTF();
					g.drawRotatedText(font, color, x, y, 2, angle, txt);
					continue;
				}
				case 117: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int angle = dis.readInt();
					final String txt = dis.readUTF();
					g.drawRotatedText(font, color, x, y, 3, angle, txt);
					continue;
				}
				case 118: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int width = dis.readInt();
					final String txt = dis.readUTF();
					g.drawJustifiedText(font, color, x, y, width, txt);
					continue;
				}
				case 119: {
					final IGlint.FontId font = new IGlint.FontId(dis.readShort());
					final IGlint.ColorId color = new IGlint.ColorId(dis.readShort());
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int width = dis.readInt();
					final int angle = dis.readInt();
					final String txt = dis.readUTF();
					g.drawRotatedJustifiedText(font, color, x, y, width, angle, txt);
					continue;
				}
				case 120: {
					final int x = dis.readInt();
					final int y = dis.readInt();
					final int width = dis.readInt();
					final int height = dis.readInt();
					final String txt = dis.readUTF();
					// Only a box and the text are passed; this call carries no font or color id.
					g.drawRTF(x, y, width, height, txt);
					continue;
				}
				case 128: {
					final String name = dis.readUTF();
					final int style = dis.readInt();
					final int size = dis.readInt();
					final Font font;
					if (makeFontSizeTwips) {
						// Twips scaling multiplies the size by 20; for example, a size of 12
						// becomes 240.
						font = Font.newInstance(name, style, size * 20);
					}
					else {
						font = Font.newInstance(name, style, size);
					}
					g.defineFont(font);
					continue;
				}
				case 129: { // font with embedded font data
					final String name = dis.readUTF();
					final int style = dis.readInt();
					final int size = dis.readInt();
					final int len = dis.readInt();
					// The length prefix is checked and read in chunks by readBytes.
					final byte[] bytes = readBytes(dis, len);
					final Font font;
					if (makeFontSizeTwips) {
						font = Font.newInstance(name, bytes, style, size * 20);
					}
					else {
						font = Font.newInstance(name, bytes, style, size);
					}
					g.defineFont(font);
					continue;
				}
				case 130: { // font derived from an already defined one
					final short fontId = dis.readShort();
					// The base font is looked up before its style and size are read, so it must
					// already be known to g from an earlier code 128 to 130 or from a previous
					// call.
					final Font base = g.getFont(new IGlint.FontId(fontId));
					final int newStyle = dis.readInt();
					final int newSize = dis.readInt();
					Font font;
					if (makeFontSizeTwips) {
						font = Font.newInstance(base, newStyle, newSize * 20);
					}
					else {
						font = Font.newInstance(base, newStyle, newSize);
					}
					g.defineFont(font);
					continue;
				}
				case 132:
					// A color is defined from a single 4-byte int.
					g.defineColor(Color.newInstance(dis.readInt()));
					continue;
				case 133: { // raw ARGB pixels
					final int width = dis.readInt();
					final int height = dis.readInt();
					final int size = dis.readInt();
					// size need not equal width*height. The check requires at least that many
					// values, and the long multiplication keeps 65536x65536 from wrapping to 0 in
					// int.
					final int[] rgb = readInts(dis, size);
					if (width <= 0 || height <= 0 || (long) width * height > rgb.length)
						throw new IOException("Invalid image size " + width + "x" + height);
					final BufferedImage bim = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					// Pixels are copied row-major with a stride of width, starting at the array
					// start.
					bim.setRGB(0, 0, width, height, rgb, 0, width);
					final Image im = Image.getInstance(bim, "image" + imageCount);
					g.defineImage(im);
					// Counts up only after defineImage returns, so a failed definition does not
					// use up a name.
					imageCount++;
					continue;
				}
				case 134: { // encoded image bytes
					final int size = dis.readInt();
					final byte[] data = readBytes(dis, size);
					// The bytes are handed to Image.getInstance unchanged, together with the next
					// generated name.
					final Image im = Image.getInstance(data, "image" + imageCount);
					g.defineImage(im);
					imageCount++;
					continue;
				}
				case 135: {
					final short colorId = dis.readShort();
					// Width comes from a signed short widened to int, and style from one unsigned
					// byte. The color id is resolved now, so that color must be defined before the
					// pen.
					final int width = dis.readShort();
					final int style = dis.read();
					g.definePen(new Pen(g.getColor(new IGlint.ColorId(colorId)), width, style));
					continue;
				}
				case 136:
					// Takes no fields; code 137 later assigns text to a string id.
					g.defineString();
					continue;
				case 137: {
					final short stringId = dis.readShort();
					final String s = dis.readUTF();
					g.setString(new IGlint.StringId(stringId), s);
					continue;
				}
				}
			}
		}
		finally {
			// Runs after both a normal end and an exception, undoing the initial shift. flush is
			// called only for a headed stream.
			g.offsetOrigin(-xOffset, -yOffset);
			if (hasHeader)
				g.flush();
		}
	}
	catch (IOException ex) {
		// This also catches EOFException from a stream that ends mid-instruction, and its text is
		// kept in the message.
		throw new GlintException("IOException: " + ex);
	}
}

/**
 * Reads exactly len bytes in chunks of up to 8192, so memory grows only as bytes actually arrive.
 * For example, len 20000 reads 8192, 8192, then 3616. A negative length is rejected, and zero
 * returns an empty array.
 */
private static byte[] readBytes(final DataInputStream dis, final int len) throws IOException {
	if (len < 0)
		throw new IOException("Invalid length " + len);
	final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
	final byte[] buf = new byte[8192];
	int remaining = len;
	while (remaining > 0) {
		final int n = dis.read(buf, 0, Math.min(buf.length, remaining));
		if (n < 0)
			throw new EOFException();
		out.write(buf, 0, n);
		remaining -= n;
	}
	return out.toByteArray();
}

/**
 * Starts at min(count, 1024) and doubles on demand, with the long math avoiding overflow. For
 * example, count 3000 grows 1024, 2048, 3000, so the result length always equals count; zero gives
 * an empty array.
 */
private static int[] readInts(final DataInputStream dis, final int count) throws IOException {
	if (count < 0)
		throw new IOException("Invalid length " + count);
	int[] values = new int[Math.min(count, 1024)];
	for (int i = 0; i < count; i++) {
		if (i == values.length)
			values = Arrays.copyOf(values, (int) Math.min(count, 2L * values.length));
		values[i] = dis.readInt();
	}
	return values;
}

/**
 * Reads an x then a y for each point and grows both arrays together in the same way as readInts.
 * The result is {xs, ys}, each holding exactly count values.
 */
private static int[][] readPoints(final DataInputStream dis, final int count) throws IOException {
	if (count < 0)
		throw new IOException("Invalid point count " + count);
	final int cap = Math.min(count, 1024);
	int[] xs = new int[cap];
	int[] ys = new int[cap];
	for (int i = 0; i < count; i++) {
		if (i == xs.length) {
			final int n = (int) Math.min(count, 2L * xs.length);
			xs = Arrays.copyOf(xs, n);
			ys = Arrays.copyOf(ys, n);
		}
		xs[i] = dis.readInt();
		ys[i] = dis.readInt();
	}
	return new int[][] { xs, ys };
}

} // End class GlintInput

// End of GlintInput.java
