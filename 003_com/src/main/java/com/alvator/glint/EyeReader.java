package com.alvator.glint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads an Eye stream: a marker, a version, then chunks, each a type byte, an int length and that
 * many bytes, ended by a type byte of 0. Chunk types this class does not handle are read and
 * skipped.
 */
public class EyeReader implements IEye, EyeConstants {
	/**
	 * Quick retrieval of Eye caption
	 * @param f The file to get the caption from.
	 * @return The caption stored in the header.
	 * @throws IOException if there is an exception during reading.
	 */
	public static String getCaption(File f) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			DataInputStream in = new DataInputStream(fis);
			readGlintVersion(in);
			while (true) {
				// read() gives -1 at end of stream, which is not 0, so a stream without the 0
				// terminator ends with an EOFException from the chunk length read.
				int type = in.read();
				if (type == 0) {
					break;
				}
				Chunk chunk = new Chunk(type);
				chunk.read(in);
				switch (type) {
					case 4:
						Header header = readHeader(chunk);
						return header.name;
				}
			}
			// Reached only when the 0 terminator comes before any header chunk.
			throw new IOException("EyeReader didn't find a header in " + f.getAbsolutePath());
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Quick retrieval of page count
	 * @param is The stream to get the page count from.
	 * @return The page count stored in the stream. 
	 * @throws IOException if there is an exception during reading.
	 */
	public static int getPageCount(InputStream is) throws IOException {
		int pageCount = 0;
		DataInputStream in = new DataInputStream(is);
		readGlintVersion(in);
		while (true) {
			int type = in.read();
			if (type == 0) {
				break;
			}
			Chunk chunk = new Chunk(type);
			// Every chunk is read in full, even those not counted, so the stream stays positioned
			// on the next type byte.
			chunk.read(in);
			switch (type) {
				case 1: {
					++pageCount;
					break;
				}
			}
		}
		return pageCount;
	}

	/**
	 * Quick retrieval of print attributes
	 * @param is The stream to get the print attribtes from.
	 * @return The print attributes stored in the stream. 
	 * @throws Exception if there is an exception during reading or parsing.
	 */
	public static PrintAttributes getPrintAttributes(InputStream is) throws Exception {
		DataInputStream in = new DataInputStream(is);
		readGlintVersion(in);
		while (true) {
			int type = in.read();
			if (type == 0) {
				break;
			}
			Chunk chunk = new Chunk(type);
			chunk.read(in);
			switch (type) {
				case 5:
					return PrintAttributes.read( new ByteArrayInputStream(chunk.bytes) );				
			}
		}
		// Null when no print attributes chunk comes before the terminator.
		return null;
	}


	public EyeReader(InputStream is) throws IOException {
		this((DataInput) new DataInputStream(is));
	}

	public EyeReader(DataInput in) throws IOException {
		readGlintVersion(in);
		while (true) {
			// Unlike read() in the static helpers, this throws EOFException at end of stream
			// instead of returning -1.
			int type = in.readUnsignedByte();
			if (type == 0) {
				break;
			}
			Chunk chunk = new Chunk(type);
			chunk.read(in);
			switch (type) {
				// A later chunk of the same type replaces an earlier one for the header, TOC and
				// print attributes. A header chunk must appear, or buildDimensions below throws
				// NullPointerException.
				case 4:
					m_Header = readHeader(chunk);
					break;
				case 1: {
					m_Pages.add(chunk);
					break;
				}
				case 2: {
					m_Resources.add(chunk);
					break;
				}
				case 3: {
					m_Tick = TickReader.read(new ByteArrayInputStream(chunk.bytes));
					break;
				}
				case 5:
					m_PrintAttributes = PrintAttributes.read( new ByteArrayInputStream(chunk.bytes) );
					break;
			}
		}
		// Must run after all chunks are read, since it widens the header using every page.
		buildDimensions();
	}

	public int getWidth() {
		return m_Header.width;
	}

	public int getHeight() {
		return m_Header.height;
	}

	public String getName() {
		return m_Header.name;
	}

	public int getPageCount() {
		return m_Pages.size();
	}

	/**
	 * Copies resources from the resource block to the specified instance of {@link IGlint}.
	 * @param g The glint to copy the resources to.
	 */
	public void getResources(IGlint g) {
		Iterator<Chunk> it = m_Resources.iterator();
		while (it.hasNext()) {
			Chunk c = it.next();
			GlintInput.read(new ByteArrayInputStream(c.bytes), false, g);
		}
	}

	/**
	 * Gets the total number of resources.
	 * @return The total number of resources contained in the eye.
	 */	
	public int getResourceCount() {
		return m_Resources.size();
	}

	/**
	 * Gets the specified resource as a byte buffer.
	 * @param idx Zero based resource index.
	 * @return The glint block for the resource. 
	 */
	public byte[] getResources(int idx) {
		// The array held by the reader is returned, so changes to it are seen by later calls.
		return m_Resources.get(idx).bytes;
	}

	/**
	 * 	Copies the page to the specified {@link IGlint}.
	 * @param no The page to copy (1 based index).
	 * @param g The glint to copy the page to.
	 * @throws IllegalArgumentException if the page number is zero or not in the valid range.
	 */
	public void getPage(int no, IGlint g) {
		// Page numbers are 1-based, so 0 and numbers above the page count are rejected.
		if (no == 0 || no > (m_Pages.size())) {
			throw new IllegalArgumentException(
				"Invalid page: " + no + " - page range is 1 to " + m_Pages.size());
		}
		ByteArrayInputStream bytes =
			new ByteArrayInputStream((m_Pages.get(no - 1)).bytes);
		GlintInput.read(bytes, true, g);
	}

	/**
	 * Gets the contents of the specified page as a byte buffer.
	 * @param no The page number (1 based index) to get the contents of.
	 * @return A byte array containing the contents of the page.
	 */
	public byte[] getPage(int no) {
		if (no == 0 || no > (m_Pages.size())) {
			throw new IllegalArgumentException(
				"Invalid page: " + no + " - page range is 1 to " + m_Pages.size());
		}
		return m_Pages.get(no - 1).bytes;
	}

	/**
	 * Gets the table of contents read from the stream.
	 * @return the TOC object, or null if the stream contained none.
	 */
	public TOC getTick() {
		return m_Tick;
	}
	
	public PrintAttributes getPrintAttributes() {
		return m_PrintAttributes;
	}

	public PageSetup getPageSetup(int no) {
		// Unlike getPage there is no explicit range check; a bad number fails in List.get.
		Chunk page = m_Pages.get(no - 1);
		return GlintInput.getPageSetup(page.bytes);
	}

	/**
	 * @param in The stream to read the version marker and version number from.
	 * @throws IOException if there is an exception during reading.
	 */
	protected static void readGlintVersion(DataInput in) throws IOException {
		for (int i = 0, mlen = MARKER.length(); i < mlen; i++) {
			// Each byte is widened to a char and compared in order; the first mismatch throws the
			// unchecked GlintException.
			char ch = (char) in.readByte();
			if (ch != MARKER.get(i)) {
				throw new GlintException(
					"Error at marker " + i + ". Got " + ch + "(" + (int) ch + ") "
						+ "expected " + (char) MARKER.get(i) + "(" + MARKER.get(i) + ")");
			}
		}
		byte[] version = new byte[VERSION.length()];
		in.readFully(version);
		// The major version in bytes 0-1 is compared first, then byte 2 when the majors match,
		// so a file is rejected when its version is larger than ours.
		int major = ((version[0] & 0xff) << 8) | (version[1] & 0xff);
		int ourMajor = ((VERSION.get(0) & 0xff) << 8) | (VERSION.get(1) & 0xff);
		if (major > ourMajor || (major == ourMajor && version[2] > VERSION.get(2))) {
			throw new GlintException("Unsupported version [" + version[0] + version[1] + "."
				+ version[2] + version[3]);
		}
	}

	/** 
	 * @param chunk The Header chunk from which to create the Header.
	 * @return The newly created header instance.
	 */
	protected static Header readHeader(Chunk chunk) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(chunk.bytes);
		DataInputStream in = new DataInputStream(bais);

		// Field order must match EyeWriter.writeHeader: int width, int height, then a modified UTF
		// name.
		return new Header(in.readInt(), in.readInt(), in.readUTF());
	}

	/**
	 * Grows the header size to the largest page size in each direction. Example: header 600x800,
	 * pages 595x842 and 842x595 gives 842x842.
	 */
	protected void buildDimensions() {
		int width = m_Header.width;
		int height = m_Header.height;
		Iterator<Chunk> it = m_Pages.iterator();
		while (it.hasNext()) {
			Chunk ch = it.next();
			PageSetup ps = GlintInput.getPageSetup(ch.bytes);
			width = Math.max(width, ps.width);
			height = Math.max(height, ps.height);
		}
		m_Header.width = width;
		m_Header.height = height;
	}

	private final List<Chunk> m_Resources = new ArrayList<Chunk> ();
	private final List<Chunk> m_Pages = new ArrayList<Chunk> ();
	private Header m_Header;
	private TOC m_Tick;
	private PrintAttributes m_PrintAttributes;

	private static class Chunk {
		public final int type;
		/**
		 * Holds only the payload, without the type byte and length.
		 */
		public byte[] bytes;

		public Chunk(int t) {
			type = t;
		}

		public void read(DataInput dis) throws IOException {
			int len = dis.readInt();
			if (len < 0) {
				throw new IOException("Invalid chunk length: " + len);
			}
			bytes = readBytes(dis, len);
		}

		private static byte[] readBytes(DataInput dis, int len) throws IOException {
			final int block = 8192;
			// Lengths up to 8192 are allocated at once. Larger ones are read in 8192-byte blocks,
			// so memory grows only as data actually arrives, and a short stream fails with
			// EOFException first. Example: 20000 is read as 8192, 8192 and 3616.
			if (len <= block) {
				byte[] result = new byte[len];
				dis.readFully(result);
				return result;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(block);
			byte[] buff = new byte[block];
			int remaining = len;
			while (remaining > 0) {
				int n = Math.min(remaining, block);
				dis.readFully(buff, 0, n);
				out.write(buff, 0, n);
				remaining -= n;
			}
			return out.toByteArray();
		}
	}

	private static class Header {
		public final String name;
		public int width;
		public int height;

		public Header(int width, int height, String name) {
			this.width = width;
			this.height = height;
			this.name = name;
		}
	}
}
