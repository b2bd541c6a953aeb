/*
 * Draws an RSS Expanded symbol in one row or stacked over several rows. paintBarcode drives the
 * work: RSS14Enc turns code into per-pair element widths (odd character, finder, even character;
 * 21 elements per pair), paintBarcode flattens them into one linear array, and then either
 * paintNonStackedBarcode or paintStackedBarcode paints it. Both painters fill an integer bar map
 * one module at a time and copy finder modules into a parallel finderMap. They then build
 * separator rows from the two maps and pass everything to renderRSS. stackedRowWidth sets the
 * stacked layout and also the row width the encoder gives to RSSUtil.
 */
package com.peltanor.rss;

import java.awt.Dimension;
import java.awt.Graphics;

import org.apache.log4j.Logger;

public class RSSExpanded extends RSSLimited {
    
	private static Logger m_Log = Logger.getLogger(RSSExpanded.class);

    /**
     * Every checksum sum and weight is reduced modulo this value; the checksum symbol value also
     * adds (size-3) multiples of it.
     */
    private static final int CHECKSUM_MOD = 211;
    /**
     * Rows of the pattern array, one per symbol pair, so at most 24 symbol characters; 12 * 21 =
     * 252 elements fit the 256-slot linPattern.
     */
    private static final int MAX_DBL_SEGS = 12;
    /**
     * Elements per pair: 8 for the odd character (0..7), 5 for the finder (8..12) and 8 for the
     * even character (13..20).
     */
    private static final int ELMNTS = 21;

    /**
     * Read at index 2*(j-2) for a pair's odd character and 2*(j-2)+1 for its even one, where j
     * comes from the finder entry.
     */
    static int[] parWeights = { 0, 1, 20, 189, 193, 62, 185, 113, 150, 46, 76, 43, 16, 109,
        70, 134, 148, 6, 120, 79, 103, 161, 55, 45 };

    /**
     * Three finder widths per row; each row sums to 13, and with the two 1-wide elements that adds
     * up to a 15-module finder.
     */
    private static int[][] finders = {
                                      { 1, 8, 4 }, { 3, 6, 4 }, { 3, 4, 6 }, { 3, 2, 8 }, { 2, 6, 5 },
                                      { 2, 2, 9 } };

    /**
     * The row is chosen by (size-2)/2. A positive entry n puts finders[n-1] forward and a negative
     * entry -n puts it mirrored; trailing zeros are never reached because the loop runs only
     * (size+2)/2 times.
     */
    private static int[][] finderSets = {
                                         // F,  S,  F,  S,  F,  S, F,  S, F,  S,  F
                                         { 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                                         { 1, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0 },
                                         { 1, -3, 2, -4, 0, 0, 0, 0, 0, 0, 0 },
                                         { 1, -5, 2, -4, 3, 0, 0, 0, 0, 0, 0 },
                                         { 1, -5, 2, -4, 4, -6, 0, 0, 0, 0, 0 },
                                         { 1, -5, 2, -4, 5, -6, 6, 0, 0, 0, 0 },
                                         { 1, -1, 2, -2, 3, -3, 4, -4, 0, 0, 0 },
                                         { 1, -1, 2, -2, 3, -3, 4, -5, 5, 0, 0 },
                                         { 1, -1, 2, -2, 3, -3, 4, -5, 6, -6, 0 },
                                         { 1, -1, 2, -2, 3, -4, 4, -5, 5, -6, 6 } };
    
    
    /**
     * Pairs per stacked row; paintStackedBarcode clamps it to 1..10 before painting.
     */
    protected int stackedRowWidth = 2;
    
    /**
     * Constructor
     */
    public RSSExpanded() {
        super();
        // paintBarcode checks for this barType and paints nothing if it differs.
        barType = 8;
        format = FORMAT_EXPANDED;
    }

    /**
     * Constructor
     */

    public RSSExpanded(int format) {
        super();
        barType = 8;
        this.format = format;
    }
    
	@Override
	public void setCode(String value) {
		humanReadableCode = value;
		// The parentheses are kept for the human-readable text but dropped from the encoded data,
		// e.g. "(01)123" encodes as "01123".
		code = value.replace("(", "").replace(")", "");
	}
	
	
    public void setStackedRowWidth(int width) {
        stackedRowWidth = width;
    }
    
    public int getStackedRowWidth() {
        return stackedRowWidth;
    }

    
    /*
	 * Encodes the data into the segment patterns in bars; returns the number of
	 * symbol characters, or 0 on error.
     */

    protected int RSS14Enc(String string, int[][] bars, boolean ccFlag) {

		int weight = 0;
		byte[] bitField = new byte[36];
        RSSUtil rssUtil = new RSSUtil();
        int lFlag = 1;
        // RSSUtil is given the row width in symbol characters: 22 for one row, or two characters
        // per pair when stacked.
        rssUtil.rowWidth = 22;
        if (format == RSS.FORMAT_EXPANDED_STACKED) {
        	rssUtil.rowWidth = stackedRowWidth * 2;
        }
		int parity = 0;
		int i = 0;

		//check for errors
		if ( (i = rssUtil.check2DData(string) ) != 0 || (i = isSymbolSeparator(string) ) != 0 )
			return 0;
	
        int ccFlagInt = 0;
        if (ccFlag) {
            ccFlagInt = 1;
        } 
		//Put 1-bit in the 0 position if there is also a 2D linkage; else 0
		rssUtil.putBits(bitField, 0, 1, ccFlagInt, lFlag);
		
		//Pack data into bit field
		int size = rssUtil.pack(string, bitField, lFlag);
		
		// A negative size from pack means the data could not be packed.
		if (size < 0)
			return 0;
		
		// These header branches record two facts in the bits after the encodation method: whether
		// size+1 is odd (set when size is even, e.g. size 6) and whether size exceeds 13.
		if ((bitField[0] & 0x40) == 0x40) { 				//1xx
			bitField[0] |= ( ((size+1) & 1) << 5) + ((size > 13) ? 1<<4 : 0);
		}
		if ((bitField[0] & 0x60) == 0) { 				//00x
			bitField[0] |= ( ((size+1) & 1) << 4) + ((size > 13) ? 1<<3 : 0);
		}
		if ((bitField[0] & 0x78) == 0x30) {
			bitField[0] |= ( ((size+1) & 1) << 1) + ((size > 13) ? 1 : 0);
		}
		
		// Example size 3: row 0 {1,-1,...}, two pairs. Pair 0 has finder 1 forward with j=2 and
		// takes value 0 as its even character with weight parWeights[0]. Pair 1 has finder 1
		// mirrored with j=3 and takes values 1 and 2 with weights parWeights[2] and parWeights[3].
		int fndrSetNdx = (size - 2) / 2;
		for (i = 0; i < (size + 2)/2; i++)
		{
			int fndrNdx = finderSets[fndrSetNdx][i];
			int j = 0;
			if (fndrNdx >= 0) {
				j = fndrNdx * 2;
			} else {
				j = (-fndrNdx) * 2 + 1;
			}
			
			//Odd data element
			if (i > 0) {
				weight = parWeights[2*(j-2)];
				// Pair i's left character is data value 2i-1; pair 0's left slot is left for the
				// checksum written after the loop.
				int symValue = getVal12(bitField, i * 2 - 1);		//Get data field 2^12
				parity = createPattern(bars[i], 0, symValue, parity, weight, true);
			}
			
			//Add finder pattern
			if (fndrNdx < 0) {
				// A mirrored finder puts its three widths at 12..10 with the 1-wide elements at 9
				// and 8, so an element sum of 13 at 10..12 identifies it when painting.
				bars[i][12] = finders[-fndrNdx-1][0];
				bars[i][11] = finders[-fndrNdx-1][1];
				bars[i][10] = finders[-fndrNdx-1][2];
				bars[i][9] = 1;
				bars[i][8] = 1;
			} else {
				bars[i][8] = finders[fndrNdx - 1][0];
				bars[i][9] = finders[fndrNdx - 1][1];
				bars[i][10] = finders[fndrNdx - 1][2];
				bars[i][11] = 1;
				bars[i][12] = 1;
			}
			
			//Even data element
			if (size > i * 2) {
				weight = parWeights[2*(j-2)+1];
				int symValue = getVal12(bitField, i * 2);		//Get data field 2^12
				parity = createPattern(bars[i], 13, symValue, parity, weight, false);
			}
			
		}
		
		//Add checksum
		createPattern(bars[0], 0, parity + (size-3) * CHECKSUM_MOD, 0, weight, true);
		
		// The count includes the checksum character.
		return size+1; 
	}

    protected int byteToInt(byte b){
    	// Maps a signed byte to 0..255, e.g. -1 becomes 255.
    	int i = b;
    	if (i < 0) {
    		i += 256;
    	}
    	return i;
    }
    
    protected Dimension paintStackedBarcode(Graphics g, int linPattern[], int segmentPairs) throws Exception {
    	
        if (stackedRowWidth < 1)
        	stackedRowWidth = 1;
        
        if (stackedRowWidth > 10)
        	stackedRowWidth = 10;
        
    	boolean	bWhite = true;
    	int offset=0;
        int x = 0;
        int y = 0;
        int currentSegmentPair = 0;
        int currentRow = 0;
        //Create bar pattern
        // leave 1 bar quiet zone on right and left
        int rowWidth = stackedRowWidth*49 + 2 + 2;

        int[][] map = createBarMap(rowWidth, 100, EMPTY);
    	int[][] finderMap = createBarMap(rowWidth, 100, EMPTY);
    	
    	int[] rowHeights = new int[100];
    	boolean[] reverses = new boolean[100];
        
        // Each symbol row uses four map rows: the bars at y and three separator rows at y+1..y+3,
        // which paintSeparator fills once the next row exists.
        while (currentSegmentPair < segmentPairs) {

            rowHeights[y+1] = X;
            rowHeights[y+2] = X;
            rowHeights[y+3] = X;
            reverses[y+1] = false;
            reverses[y+2] = false;
            reverses[y+3] = false;
        	            
            if (currentSegmentPair > 0) {
                y = y + 4; // next row
            }
            
            currentRow++;
            
            boolean reverse = false;
            
        	reverses[y] = false;
        	
        	// With an even number of pairs per row, even-numbered rows are marked for mirroring
        	// after painting.
        	if ((stackedRowWidth & 1) == 0 && !isOdd(currentRow)) {
        		reverses[y] = true;
        	}
        	
        	x = 0; // next row starts at 0
            
            bWhite = true;            
            // A short last row that would be mirrored with an odd shortfall is kept unmirrored and
            // shifted right by one white module instead.
            if (reverses[y] && currentSegmentPair + stackedRowWidth > segmentPairs &&
            		isOdd(segmentPairs - (currentSegmentPair + stackedRowWidth))) {
            	reverses[y] = false;
            	x += BarCode.addBarMap(map, getReversedX(x, reverse, map[0].length), y, 1, !bWhite, reverse, BLACK);
            }
            
            // A pair has 21 elements, an odd count, so the colour flips after each pair. With an
            // odd pair count per row, every other row starts on the opposite colour, and flipping
            // bWhite keeps each element's colour the same as in the single-row layout.
            if ((stackedRowWidth & 1) == 1) {
                if (isOdd(currentRow)) {
            		bWhite = true;
            	} else {
            		bWhite = false;            	
            	}
            }
            
            x += BarCode.addBarMap(map, getReversedX(x , reverse, map[0].length), y, 1, !bWhite, reverse, BLACK);
            bWhite = !bWhite;
            
            x += BarCode.addBarMap(map, getReversedX(x, reverse, map[0].length), y, 1, !bWhite, reverse, BLACK);          
        	bWhite = !bWhite;
        	        	
            for (int i=0; i<stackedRowWidth && currentSegmentPair < segmentPairs ; i++, currentSegmentPair++) {
            	
            	int segmentOffset = offset;
                
                for (int j=0; j<ELMNTS; j++){
                    
                    // Only a finder whose three widths sum to 13 is copied into finderMap;
                    // separator painting then treats those modules differently.
                    if (j >=8 && j<11 && linPattern[segmentOffset+8] + linPattern[segmentOffset+9] + linPattern[segmentOffset+10] == 13) {
                        BarCode.addBarMap(finderMap, getReversedX(x, reverse, map[0].length), y, linPattern[offset], !bWhite, reverse, BLACK);
                    }

                    if (j >=10 && j<13 && linPattern[segmentOffset+10] + linPattern[segmentOffset+11] + linPattern[segmentOffset+12] == 13) {
                        BarCode.addBarMap(finderMap, getReversedX(x, reverse, map[0].length), y, linPattern[offset], !bWhite, reverse, BLACK);
                    }
                    
                    x += BarCode.addBarMap(map, getReversedX(x, reverse, map[0].length), y, linPattern[offset], !bWhite, reverse, BLACK);
                    bWhite = !bWhite;
                    offset ++;
                }
            }
            

            x += BarCode.addBarMap(map, getReversedX(x, reverse, map[0].length), y, 1, !bWhite, reverse, BLACK);
        	bWhite = !bWhite;
        	
        	x += BarCode.addBarMap(map, getReversedX(x, reverse, map[0].length), y, 1, !bWhite, reverse, BLACK);
        	bWhite = !bWhite;
           
            // A separator can only be painted once both the previous bar row (y-4) and this one
            // exist.
            if ( y >= 4) {
            	paintSeparator(map, finderMap, y-4);
            } 
            
            rowHeights[y] = barHeight;
            
        }
        
        // Mirroring runs after all rows are painted. It flips only the occupied run of each marked
        // row, its neighbours and its finder row.
        for (int i=0; i<=y; i+=4) {
        	if (reverses[i]) {
        		reverseArray(map[i]);
        		reverseArray(map[i-1]);
        		reverseArray(map[i+1]);
        		reverseArray(finderMap[i]);
        	}
        }
        
        int[] separator2D = new int[map[0].length];
    	
        // The 2D separator is derived from the first bar row only.
        paintRSSExpanded2DSeparator(map[0], finderMap[0], separator2D);
        
	    return renderRSS(g, map, separator2D, true, true, 4, y + 1);

    }

    protected void reverseArray(int[] array) {
    	
    	// Finds the first contiguous run of cells other than -1 and mirrors it in place from a
    	// copy, e.g. [-1,3,5,7,-1] becomes [-1,7,5,3,-1]. A row with no such cell is left
    	// unchanged.
    	int first = -1;
    	int last = -1;
    	
    	for (int i=0; i<array.length; i++) {
    		if (array[i] != -1 && first == -1) {
    			first = i;
    		}
    		if (array[i] != -1) {
    			last = i;
    		}
    		if (array[i] == -1 && last != -1){
    			last = i - 1;
    			break;
    		}
    	}
    	
    	int[] copy = new int[array.length];
    	
    	for (int i=0; i<array.length; i++) {
    		copy[i] = array[i];
    	}
    	
    	if (first > -1 && last > -1) {
	    	for  (int i=first; i<=last; i++) {
	    		array[i] = copy[last - (i - first)];
	    	}
    	}
    	
    }
    
    
    protected Dimension paintNonStackedBarcode(Graphics g, int linPattern[], int segments) throws Exception {

        // One quiet module, one opening bar and two closing modules plus 49 per pair; a final half
        // pair needs only 32 of its 49 modules.
        int[][] map = createBarMap(segments * 49 + 4, 1, EMPTY);
        int[][] finderMap = createBarMap(map[0].length, 1, EMPTY);
        int x = 0;
        currentX = 0;
        currentY = 0;
        x += BarCode.addBarMap(map, x, 0, 1, false); // quiet zone
        x += BarCode.addBarMap(map, x, 0, 1, true); // opening bar
        boolean bWhite = true;
        
    	int offset=0;
        
        for (int i=0; i<segments; i++) {
        
        	int segmentOffset = offset;
        	
            for (int j=0; j<ELMNTS; j++){
                
                if (j >=8 && j<11 && linPattern[segmentOffset+8] + linPattern[segmentOffset+9] + linPattern[segmentOffset+10] == 13) {
                    BarCode.addBarMap(finderMap, x, 0, linPattern[offset], !bWhite);
                }

                if (j >=10 && j<13 && linPattern[segmentOffset+10] + linPattern[segmentOffset+11] + linPattern[segmentOffset+12] == 13) {
                    BarCode.addBarMap(finderMap, x, 0, linPattern[offset], !bWhite);
                }
                
                x += BarCode.addBarMap(map, x, 0, linPattern[offset], !bWhite);
                offset ++;
                bWhite = !bWhite;
            }
            
        }

        // The closing pair is ordered so that the module right after the last element has the
        // opposite colour to it.
        if (map[0][x - 1] != BLACK) {
            x += BarCode.addBarMap(map, x, 0, 1, true); // closing bar
            x += BarCode.addBarMap(map, x, 0, 1, false); // closing quiet zone
        } else {
            x += BarCode.addBarMap(map, x, 0, 1, false); // closing quiet zone
            x += BarCode.addBarMap(map, x, 0, 1, true); // closing bar
        }
        

        int[] separator2D = new int[map[0].length];
    	
        paintRSSExpanded2DSeparator(map[0], finderMap[0], separator2D);
        
	    return renderRSS(g, map, separator2D, true, true, 4, 1);

    }

    /**
     * GS1 Databar
     */
    @Override
	protected Dimension paintBarcode(Graphics g) throws Exception {

    	super.paintBarcode(g);
    	
        if (barType != 8)
        {
            m_Log.error("Expected RSS Expanded");
            return new Dimension(0, 0);
        }

        if (format != RSS.FORMAT_EXPANDED && format != RSS.FORMAT_EXPANDED_STACKED)
        	format = RSS.FORMAT_EXPANDED;
        
        int segments = 0;
		// A non-empty secondaryCode switches on the linkage flag, which becomes the first encoded
		// bit.
		if (secondaryCode.length() > 0)
		{
			linkFlag = true;
		}
		else
		{
			linkFlag = false;
		}
       
        currentX = 0;
	    currentY = 0;

	    // Make sure bar height is at least 34 X's
        if (barHeight < X * 34) {
        	barHeight = X * 34;
        }
        
		int[][] pattern = new int[MAX_DBL_SEGS][ELMNTS];
		int[] linPattern = new int[256];
	    int segs = RSS14Enc(code, pattern, linkFlag);

	    // Create linear pattern for easier access
        int lNdx = 0;
        int i;
		// Pairs of symbol characters are copied whole. Example: segs 5 gives pairs at i=0 and 2,
		// then i=4 equals segs-1, so a third segment of 13 elements is added. With segs 0 neither
		// step runs.
		for (i = 0; i < segs - 1; i += 2)
		{
			segments++;
			for (int j = 0; j < ELMNTS; j++)
				linPattern[lNdx++] = pattern[i/2][j];
		}
		if (i == segs - 1)
		{
			segments++;
			for (int j = 0; j < (ELMNTS - 8); j++)
					linPattern[lNdx++] = pattern[i/2][j];
		}
		
        if (format != RSS.FORMAT_EXPANDED_STACKED) {
        	return paintNonStackedBarcode(g, linPattern, segments);
        } else {
        	return paintStackedBarcode(g, linPattern, segments); 
        }	    

    }

    protected boolean isOdd(int i) {
    	if ((i & 1) != 0) {
    		return true;
    	} 
    	return false;    	
    }
    
	/*
	 * Writes the odd and even element widths of one symbol character into bars
	 * and returns the updated checksum.
	 */
    private int createPattern(int bars[], int index, int pattern, int checksum, int weight,
            boolean forwardFlag) {
        int[][] table17_4 = { { 12, 7, 5, 2, 4, 0, 347 }, { 10, 5, 7, 4, 20, 348, 1387 },
                              { 8, 4, 9, 5, 52, 1388, 2947 }, { 6, 3, 11, 6, 104, 2948, 3987 },
                              { 4, 1, 13, 8, 204, 3988, 4191 } };
        long VOdd = 0;
        long VEven = 0;
        int weightOdd = weight;
        // Even elements start from a weight of three times the odd weight; each following
        // element's weight is nine times the previous one, all modulo 211.
        int weightEven = (weight * 3) % CHECKSUM_MOD;
        int group = 0;
        
        int eleN = 0;
        int eleMax = 0;
        int[] widths;

        // Rows hold odd modules, odd max width, even modules, even max width, the even divisor,
        // and the value range start and end; odd plus even modules is always 17. Example 400: it
        // passes 347, so group 1 gives VOdd (400-348)/20 = 2 and VEven 52 % 20 = 12.
        while (pattern > table17_4[group][6] && group < 4) {
            group++;
        }
        VOdd = (long) Math.floor((pattern - table17_4[group][5]) / table17_4[group][4]);
        VEven = (long) Math.floor((pattern - table17_4[group][5]) % table17_4[group][4]);

        eleN = table17_4[group][0];
        eleMax = table17_4[group][1];
        widths = getRSSwidths((int) VOdd, eleN, 4, eleMax, 0);

        for (int i = 0; i < 4; i++) {
            // Forward characters put odd widths at index, +2, +4, +6 and even widths between them.
            // Mirrored ones fill from index+7 downward, so the right character reads outward from
            // the finder.
            if (forwardFlag) {
                bars[i*2+index] = widths[i];
            }
            else {
                bars[7 - i*2+index] = widths[i];
            }
            checksum += (weightOdd * widths[i]);
            checksum %= CHECKSUM_MOD;
            weightOdd = (9 * weightOdd) % CHECKSUM_MOD;
        }
        
        eleN = table17_4[group][2];
        eleMax = table17_4[group][3];
        widths = getRSSwidths((int) VEven, eleN, 4, eleMax, 1);

        for (int i = 0; i < 4; i++) {
            if (forwardFlag) {
                bars[1 + i*2+index] = widths[i];
            }
            else {
                bars[6 - i*2+index] = widths[i];
            }
            checksum += (weightEven * widths[i]);
            checksum %= CHECKSUM_MOD;
            weightEven = (9 * weightEven) % CHECKSUM_MOD;
        }
        return checksum;
    }

    
    private int getVal12(byte[]bitString, int symNdx) {
    	int val, ndx;
    	// Values are 12 bits packed back to back: odd indexes start at the low nibble of a byte,
    	// e.g. index 1 reads byte 1's low nibble and byte 2. Even indexes take a whole byte and
    	// the next high nibble, e.g. index 2 reads byte 3 and half of byte 4.
    	ndx = (symNdx * 3) / 2;
    	if ((symNdx & 0x01) != 0) {
    		val = byteToInt(bitString[ndx]) & 0x0f;
    		val = (val << 8) + byteToInt(bitString[ndx+1]);
			
        } else {
    		val = byteToInt(bitString[ndx]);
    		val = (val << 4) + (byteToInt(bitString[ndx+1]) >> 4);	
        }
        return val;
    }

    private int isSymbolSeparator(String text) {
    	// A '^' at index 0 also yields 0, the same as no separator.
    	for (int i=0; i<text.length(); i++) {
    		if (text.charAt(i) == '^') 
    			return i; 
    	}
    	return 0;
    }
    
    
    private int getReversedX(int x, boolean reverse, int stackedRowWidth) {
    	if (reverse) {
    		// Mirrors x within the length passed by callers, e.g. length 102 maps x=0 to 101.
    		return stackedRowWidth - (x + 1);
    	}
    	return x;
    }

    /*
     * paintSeparator(map, finderMap, y)
     * paints a separator between two rows of RSS Expanded stacked
     */
    private void paintSeparator(int[][] map, int[][] finderMap, int topRow) {
    	
    	boolean lastColorBar = false;
    	// The row below the upper bars gets each module's complement, and finder modules get
    	// special handling. Scanning stops where the upper row's cell four columns ahead is empty.
    	int separatorY = topRow + 1;
    	int w = map[0].length;
    	
        for (int i=4;i<w-4 && map[topRow][i+4] != EMPTY;i++) {
            
            if (finderMap[topRow][i] != EMPTY) {
                if (finderMap[topRow][i] == BLACK) {
                    addBarMap(map, i, separatorY, 1, false);
                } else {
                    // White finder modules alternate: a bar is drawn when the cell to the left
                    // equals 0.
                    addBarMap(map, i, separatorY, 1, map[separatorY][i - 1] == 0 ? true : false);
                }
            } else if (map[topRow][i] == WHITE) {
                    addBarMap(map, i, separatorY, 1, true);
            } else {
                    addBarMap(map, i, separatorY, 1, false);
            }
        }

        separatorY = topRow+2;
        lastColorBar = false;
        // The middle separator row alternates space and bar from column 4 to w-5.
        for (int i=4;i<w-4;i++) {
        	addBarMap(map, i, separatorY, 1, lastColorBar);
        	lastColorBar = !lastColorBar;
        }
        
        separatorY = topRow+3;
        // The row above the lower bars mirrors the first separator rule but reads the lower row at
        // topRow+4.
        for (int i=4;i<w-4 && map[topRow+4][i+4] != EMPTY;i++) {
            if (finderMap[topRow+4][i] != EMPTY) {
                if (finderMap[topRow+4][i] == BLACK) {
                    addBarMap(map, i, separatorY, 1, false);
                } else {
                    addBarMap(map, i, separatorY, 1, map[separatorY][i - 1] == 0 ? true : false);
                }
            } else if (map[topRow+4][i] == WHITE) {
                    addBarMap(map, i, separatorY, 1, true);
            } else {
                    addBarMap(map, i, separatorY, 1, false);
            }
        }

    }    


    private void paintRSSExpanded2DSeparator(int[]maprow, int []finderMap, int[] separator) {
    	
    	int w = maprow.length;
    	
        // Each separator cell is the complement of the bar row above it. Black finder modules are
        // turned white, and white finder modules take the opposite of the previous separator cell.
        for (int i=4;i<w-4 && maprow[i+4] != EMPTY;i++) {
            if (finderMap[i] != EMPTY) {
                if (finderMap[i] == BLACK) {
                	separator[i] = WHITE;
                } else {
                	separator[i] = separator[i - 1] == BLACK ? WHITE : BLACK;
                }
            } else if (maprow[i] == WHITE) {
                separator[i] = BLACK;
            } else {
    			separator[i] = WHITE;
    	    }
        }


    }
    
}
