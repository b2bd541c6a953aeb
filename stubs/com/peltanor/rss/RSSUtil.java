// Stand-in for a commercial barcode engine that no registry serves: only the members that
// com.peltanor.rss.RSSExpanded uses. Own code, after the public GS1 DataBar standard.
package com.peltanor.rss;

/**
 * Packs GS1 DataBar Expanded data into the binary field of its symbol characters, 12 bits each.
 * Only the general-purpose encodation method ("00") is used: numeric, alphanumeric and ISO 646
 * modes. No FNC1 is put into the data.
 */
public class RSSUtil
{
	private static final int NUMERIC = 0, ALPHA = 1, ISO = 2;
	private static final String ALPHA_PUNCT = "*,-./";
	private static final String ISO_PUNCT = "!\"%&'()*+,-./:;<=>?_ ";

	/** Symbol characters in one row, check character included. */
	public int rowWidth = 22;

	/**
	 * 0 when every character can be encoded, else the position (from 1) of the first that cannot.
	 */
	public int check2DData(String text)
	{
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || ISO_PUNCT.indexOf(c) >= 0))
				return i + 1;
		}
		return 0;
	}

	/**
	 * Writes the low len bits of value at bit pos, most significant first. Bit 0 is the top bit of
	 * field[0], the order the symbol characters are read in; the stand-in knows no other lFlag.
	 */
	public void putBits(byte[] field, int pos, int len, int value, int lFlag)
	{
		for (int i = 0; i < len; i++, pos++) {
			int mask = 0x80 >> (pos & 7);
			if (((value >> (len - 1 - i)) & 1) != 0)
				field[pos >> 3] |= mask;
			else
				field[pos >> 3] &= ~mask;
		}
	}

	/**
	 * Writes the method field "00", room for the variable length field and the data from bit 1 on,
	 * then pads. Returns the number of data symbol characters, or -1 when the data do not fit.
	 */
	public int pack(String text, byte[] field, int lFlag)
	{
		putBits(field, 1, 4, 0, lFlag);
		int pos = 5;
		int mode = NUMERIC;
		int n = text.length();
		for (int i = 0; i < n && pos < field.length * 8 - 16;) {
			char c = text.charAt(i);
			boolean digit = isDigit(text, i);
			if (mode == NUMERIC) {
				if (digit && isDigit(text, i + 1)) {
					putBits(field, pos, 7, 11 * (c - '0') + (text.charAt(i + 1) - '0') + 8, lFlag);
					pos += 7;
					i += 2;
				} else if (digit && i + 1 == n) {
					// A last single digit takes 4 bits when 4 to 6 bits are left in its symbol
					// character, else it is paired with FNC1.
					int left = symbols(pos + 4) * 12 - pos;
					if (left >= 4 && left <= 6) {
						putBits(field, pos, 4, c - '0' + 1, lFlag);
						pos += 4;
					} else {
						putBits(field, pos, 7, 11 * (c - '0') + 10 + 8, lFlag);
						pos += 7;
					}
					i++;
				} else {
					putBits(field, pos, 4, 0, lFlag);
					pos += 4;
					mode = ALPHA;
				}
				continue;
			}
			if (digit && (isDigits(text, i, 4) || isDigits(text, i, n - i) && n - i >= 2)) {
				putBits(field, pos, 3, 0, lFlag);
				pos += 3;
				mode = NUMERIC;
			} else if (digit) {
				putBits(field, pos, 5, c - '0' + 5, lFlag);
				pos += 5;
				i++;
			} else if (mode == ALPHA && (c >= 'A' && c <= 'Z' || ALPHA_PUNCT.indexOf(c) >= 0)) {
				int v = c >= 'A' && c <= 'Z' ? c - 'A' + 32 : ALPHA_PUNCT.indexOf(c) + 58;
				putBits(field, pos, 6, v, lFlag);
				pos += 6;
				i++;
			} else if (mode == ALPHA) {
				putBits(field, pos, 5, 4, lFlag);
				pos += 5;
				mode = ISO;
			} else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
				putBits(field, pos, 7, c >= 'a' ? c - 'a' + 90 : c - 'A' + 64, lFlag);
				pos += 7;
				i++;
			} else {
				putBits(field, pos, 8, ISO_PUNCT.indexOf(c) + 232, lFlag);
				pos += 8;
				i++;
			}
		}

		int size = symbols(pos);
		if (size > 21 || pos > size * 12)
			return -1;
		// Padding: a latch out of numeric mode, then 00100 over and over.
		if (mode == NUMERIC && size * 12 - pos >= 4) {
			putBits(field, pos, 4, 0, lFlag);
			pos += 4;
		}
		for (int start = pos; pos < size * 12; pos++)
			putBits(field, pos, 1, (pos - start) % 5 == 2 ? 1 : 0, lFlag);
		return size;
	}

	/** Data symbol characters for bits bits: at least 3, and never one alone in the last row. */
	private int symbols(int bits)
	{
		int size = Math.max(3, (bits + 11) / 12);
		if ((size + 1) % rowWidth == 1)
			size++;
		return size;
	}

	private static boolean isDigit(String text, int i)
	{
		return i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9';
	}

	private static boolean isDigits(String text, int i, int count)
	{
		for (int k = 0; k < count; k++)
			if (!isDigit(text, i + k))
				return false;
		return true;
	}
}
