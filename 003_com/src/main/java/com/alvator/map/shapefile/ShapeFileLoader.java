/*
 * Reads an ESRI shapefile stream into an SHPShapes collection and can attach the rows of a
 * matching DBF attribute table. readHeader takes the bounding box from the fixed 100-byte header,
 * then readShapeRecord is called until end of stream; it buffers each record and dispatches on its
 * type to the point, polyline or polygon reader. The collection is kept in m_Shapes, so loadData
 * works only after a load call on the same instance has set it, and readData pairs DBF row i with
 * shape i by position. Integers are decoded by hand in the shapefile's mixed big- and
 * little-endian layout.
 */
package com.alvator.map.shapefile;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.map.IShape;
import com.alvator.map.IShapes;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class ShapeFileLoader {
    
    /**
     * Collection from the most recent non-empty load, shared by the load methods and readData;
     * each load of a non-empty stream replaces it.
     */
    private SHPShapes m_Shapes;

    //------------------------------
    // Public Methods
    //------------------------------
    
    public IShapes loadShapes(InputStream is) throws IOException {
        
        // An empty stream gives a null box, so nothing is built and whatever m_Shapes already held
        // is returned, which is null on a fresh loader.
        Rectangle2D rc = readHeader(is);

        if (rc != null) {
            m_Shapes = new SHPShapes(rc);
            for (;;) {
                SHPShape shape = readShapeRecord(is);
                if (shape == null) {
                    break;
                }
                // Null-type and unknown records come back as SHPNull.NULL rather than null, so
                // they are still added and shape indexes stay aligned with DBF rows.
                m_Shapes.addShape(shape);
            }
        }
        return m_Shapes;
    }
    
    public IShapes loadShapesAndData(InputStream shp, InputStream dbf) throws IOException {

        Rectangle2D rc = readHeader(shp);

        if (rc != null) {
            m_Shapes = new SHPShapes(rc);
            for (;;) {
                SHPShape shape = readShapeRecord(shp);
                if (shape == null) {
                    break;
                }
                m_Shapes.addShape(shape);
            }
            // Reached only for a non-empty SHP, so the DBF is read only when there are shapes to
            // attach rows to.
            readData(dbf);
        }
        return m_Shapes;
    }
    
    public IShapes loadData(InputStream dbf) throws IOException {

        if (m_Shapes == null) {
            throw new IllegalStateException("loadShapes must be called before loadData");
        }
        readData(dbf);
        return m_Shapes;
    }
    
    protected static Rectangle2D readHeader(InputStream is) throws IOException {
        
        // The header is fixed at 100 bytes; a short read is accepted here, and only a zero-length
        // read counts as empty.
        byte[] header = new byte[100];
        int headerLen = readAsMuchAsPossible(is, header);
        
        if (headerLen == 0) {
            return null; // empty file
        }
        
        final int FILE_CODE = 9994;
        ByteArrayInputStream bais = new ByteArrayInputStream(header);

        // File code and file length are big-endian, while the version, shape type and bounds that
        // follow are little-endian.
        int fileCode = readIntBE(bais, "file code");
        if (fileCode != FILE_CODE) {
            throw new IOException("Invalid file code: not an ESRI shapefile");
        }
        // Skips the five unused integers between the file code and the file length.
        bais.skip(20);
        
        // Read only to advance the stream past it.
        readIntBE(bais, "file length");
        
        int version = readIntLE(bais, "version");
        assert(version == 1000);
        
        readIntLE(bais, "shape type");
        double xmin = readDoubleLE(bais, "x min");
        double ymin = readDoubleLE(bais, "y min");
        double xmax = readDoubleLE(bais, "x max");
        double ymax = readDoubleLE(bais, "y max");
        // Bounds arrive as min and max corners and become an origin plus width and height.
        Rectangle2D rc = new Rectangle2D.Double(xmin, ymin, xmax-xmin, ymax-ymin);
        return rc;
    }
    
    protected static SHPShape readShapeRecord(InputStream is) throws IOException {

        int recordNo = 0;
        try {
            // An EOFException on the first field of a record is the normal end of the file and
            // becomes null for the caller's loop; an EOF anywhere later propagates as an error.
            recordNo = readIntBE(is, "record no");
        } catch (java.io.EOFException ex) {
            return null;
        }
        
        int contentWords = readIntBE(is, "content len");
        // The length is in 16-bit words; the upper bound keeps the doubling below from
        // overflowing, and 14 words becomes 28 bytes.
        if (contentWords < 0 || contentWords > Integer.MAX_VALUE / 2) {
            throw new IOException("Invalid content length in record " + recordNo);
        }
        int contentLen = contentWords * 2;
        // The whole record is buffered so the type readers work on a ByteArrayInputStream, which
        // lets checkCount bound counts by the bytes actually left in this record.
        byte[] header = readContent(is, contentLen);
        ByteArrayInputStream bais = new ByteArrayInputStream(header);
        
        int recordType = readIntLE(bais, "record type");

        // Only types 1, 3 and 5 are decoded; 0 and every other type become SHPNull.NULL.
        switch (recordType) {
            case 0: 
                return SHPNull.NULL;
            case 1: 
                return readPoint(bais, recordNo);
            case 3: 
                return readPolyline(bais, recordNo);
            case 5: 
                return readPolygon(bais, recordNo);
            default:
                return SHPNull.NULL;
        }
    }
    
    protected static SHPShape readPoint(InputStream is, int recordNo) throws IOException {

        Point2D point = new Point2D.Double(readDoubleLE(is, "x"), readDoubleLE(is, "y"));
        // The record number, as text, becomes the shape's identifier.
        return new SHPPoint(String.valueOf(recordNo), point);
    }
    
    protected static SHPShape readPolyline(InputStream is, int recordNo) throws IOException {

        double xmin = readDoubleLE(is, null);
        double ymin = readDoubleLE(is, null);
        double xmax = readDoubleLE(is, null);
        double ymax = readDoubleLE(is, null);
        int numParts = readIntLE(is, "num parts");
        int numPoints = readIntLE(is, "num points");
        // Part indexes take 4 bytes and points 16 (two doubles), so a count larger than what
        // remains, such as 3 points with 40 bytes left, fails before any array is allocated.
        checkCount(is, numParts, 4, "num parts");
        checkCount(is, numPoints, 16, "num points");
        
        // In the shapefile layout each part entry is the index in points of that part's first
        // point.
        int[] parts = new int[numParts];
        Point2D[] points = new Point2D[numPoints];
        
        for (int i = 0; i < numParts; i++) {
            parts[i] = readIntLE(is, null);
        }
        for (int i = 0; i < numPoints; i++) {
            points[i] = new Point2D.Double(readDoubleLE(is, "x"), readDoubleLE(is, "y"));
        }
        Rectangle2D rc = new Rectangle2D.Double(xmin, ymin, xmax-xmin, ymax-ymin);
        return new SHPPolyline(String.valueOf(recordNo), rc, parts, points);
    }
    
    protected static SHPShape readPolygon(InputStream is, int recordNo) throws IOException {

        // Same layout and decoding as readPolyline; only the resulting shape class differs.
        double xmin = readDoubleLE(is, null);
        double ymin = readDoubleLE(is, null);
        double xmax = readDoubleLE(is, null);
        double ymax = readDoubleLE(is, null);
        int numParts = readIntLE(is, "num parts");
        int numPoints = readIntLE(is, "num points");
        checkCount(is, numParts, 4, "num parts");
        checkCount(is, numPoints, 16, "num points");
        
        int[] parts = new int[numParts];
        Point2D[] points = new Point2D[numPoints];
        
        for (int i = 0; i < numParts; i++) {
            parts[i] = readIntLE(is, null);
        }
        for (int i = 0; i < numPoints; i++) {
            points[i] = new Point2D.Double(readDoubleLE(is, null), readDoubleLE(is, null));
        }
        Rectangle2D rc = new Rectangle2D.Double(xmin, ymin, xmax-xmin, ymax-ymin);
        return new SHPPolygon(String.valueOf(recordNo), rc, parts, points);
    }
        
    private void readData(InputStream dbf) throws IOException {

        // Column definitions become a schema in DBF field order, so column j of each record lines
        // up with fields[j].
        DBFReader reader = new DBFReader(dbf);
        int fieldCount = reader.getFieldCount();
        DBFField[] fields = new DBFField[fieldCount];
        
        SchemaBuilder sb = new SchemaBuilder(true);
        for (int i = 0; i < fieldCount; i++) {
            fields[i] = reader.getField(i);
            sb.add(fields[i].getName(), getDataType(fields[i].getDataType()), new DataAttributes());
        }
        DataSchema schema = sb.getSchema();
        
        List<? extends IShape> list = m_Shapes.getShapes();
        int recCount = reader.getRecordCount();
        // Extra DBF rows are dropped; with fewer rows than shapes, only the first recCount shapes
        // get attributes.
        if (recCount > list.size()) {
            m_Log.warn("DBF contains " + recCount + " records, whereas SHP only has " + list.size() + " shapes");
            recCount = list.size();
        }
        
        DataRecord[] recs = new DataRecord[recCount];
        for (int i = 0; i < recCount; i++) {
            try {
                SHPShape shape = (SHPShape) list.get(i);
                Object[] data = reader.nextRecord();
                
                // Trim the values of string columns (type id 2)
                for (int j = 0; j < data.length; j++) {
                    if (2 == schema.getColumnType(j).getTypeId()) {
                        data[j] = ((String) data[j]).trim();
                    }
                }
                
                recs[i] = new DataRecord(schema, data);
                for (int j = 0; j < fieldCount; j++) {
                    // Each shape also gets every field as a trimmed string, separate from the
                    // typed record.
                    shape.addAttribute(fields[j].getName(), String.valueOf(data[j]).trim());
                }
            } catch (Throwable t) {
                // A failing row is logged and skipped, leaving recs[i] null, so one bad row does
                // not stop the rest.
                m_Log.warn("Error reading dbf record " + i, t);
            }
        }
        DataTable table = new DataTable("DBF", schema, recs);
        // The new table replaces any records previously set on the collection.
        m_Shapes.setRecords(table);
    }
    
    /**
     * Maps a DBF field type letter to the table's data type; letters not listed yield UNKNOWN.
     */
    protected static DataType getDataType(byte b) {
        switch (b) {
            case 'C': return DataType.STRING; // C(character)
            case 'D': return DataType.DATE;   // D(date)
            case 'F': return DataType.DOUBLE; // F(float)
            case 'L': return DataType.BOOLEAN; // L(logical)
            case 'M': return DataType.STRING; // M(memo?)
            case 'N': return DataType.DOUBLE; // N(numeric)
            default: return DataType.UNKNOWN;
        }
    }
    
    private static int readIntBE(InputStream is, String field) throws IOException {
        
        int ch1 = is.read();
        int ch2 = is.read();
        int ch3 = is.read();
        int ch4 = is.read();
        // read returns -1 at end of stream, so OR-ing the four results is negative if any byte was
        // missing.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // Big-endian: the first byte is the most significant, so 00 00 01 00 gives 256.
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    private static int readIntLE(InputStream is, String field) throws IOException {
        
        int ch1 = is.read();
        int ch2 = is.read();
        int ch3 = is.read();
        int ch4 = is.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // Little-endian: the first byte is the least significant, so 01 00 00 00 gives 1.
        int ret = ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1);
        return ret;
    }
    
    private static long readLongLE(InputStream is, String field) throws IOException {
        
        // The low word is masked to unsigned so a negative int such as -1 adds 0xFFFFFFFF instead
        // of sign-extending into the high word.
        long p1 = readIntLE(is, null) & 0xFFFFFFFFL;
        long p2 = readIntLE(is, null);
        return ((p2 << 32) + p1);
    }
    
    private static double readDoubleLE(InputStream is, String field) throws IOException {
        
        // Reinterprets the 64 bits as an IEEE 754 double.
        return Double.longBitsToDouble(readLongLE(is, null));
    }
    
    /**
     * Loops because read may return fewer bytes than asked; end of stream before the array is full
     * throws EOFException.
     */
    public static final void readFully(InputStream is, byte b[]) throws IOException {
        int n = 0;
        while (n < b.length) {
            int count = is.read(b, n, b.length - n);
            if (count < 0)
                throw new EOFException();
            n += count;
        }
    }
    
    private static byte[] readContent(InputStream is, int len) throws IOException {
        // Grows in 8 KB chunks instead of allocating len bytes up front, so a large declared
        // length costs memory only as fast as the stream delivers bytes before EOF.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int count = is.read(buf, 0, Math.min(buf.length, remaining));
            if (count < 0)
                throw new EOFException();
            out.write(buf, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }
    
    private static void checkCount(InputStream is, int count, int bytesEach, String field) throws IOException {
        // available is used only for ByteArrayInputStream, where it is exactly the bytes left;
        // other streams are checked only for negative counts.
        if (count < 0 || (is instanceof ByteArrayInputStream && count > is.available() / bytesEach)) {
            throw new IOException("Invalid " + field + ": " + count);
        }
    }
    
    /**
     * Unlike readFully, end of stream just ends the loop and the count read so far is returned, 0
     * for an empty stream.
     */
    public static final int readAsMuchAsPossible(InputStream is, byte b[]) throws IOException {
        int n = 0;
        while (n < b.length) {
            int count = is.read(b, n, b.length - n);
            if (count < 0) {
                break;
            }
            n += count;
        }
        return n;
    }

    
    //------------------------------
    // Members
    //------------------------------

    private static final Logger m_Log = Logger.getLogger(ShapeFileLoader.class);
}
