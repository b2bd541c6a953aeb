/*
 * Reads and writes map definition files kept in repository file objects, and opens the shape data
 * that a map source points to. readMap parses the XML with a MapFileSAX handler and caches the
 * resulting MapFile as the MAPFILE attribute of the file object. writeMapFile writes a MapFile
 * through MapSAXOut while holding a file lock, then refreshes that same cache; clearCache and
 * close drop it. loadShapes and loadShapeIterator pick the shapefile, DS or basic loader from the
 * source's tag name and open its inputs through URLLoader.
 */
package com.alvator.map.sax;

import com.alvator.arch.Elixir;
import com.alvator.map.IShapeIterator;
import com.alvator.map.IShapes;
import com.alvator.map.ListShapeIterator;
import com.alvator.map.basic.BasicShapeLoader;
import com.alvator.map.ds.DSShapeLoader;
import com.alvator.map.model.BasicMapSource;
import com.alvator.map.model.DSMapSource;
import com.alvator.map.model.MapFile;
import com.alvator.map.model.MapFileSAX;
import com.alvator.map.model.MapSource;
import com.alvator.map.model.Metadata;
import com.alvator.map.model.Shapefile;
import com.alvator.map.shapefile.SHPShapeIterator;
import com.alvator.map.shapefile.ShapeFileLoader;
import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;
import com.megginson.sax.XMLWriter;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class MapFileLoader {
	
	/** The attribute key under which the loaded MapFile is cached on the file object */
	public static final String MAPFILE = "MapFile";

	/** The current version of this file's format */
	public static final int VERSION = 1;
	
	/** Removes the cached MapFile from the file object */
	public static void clearCache(FileObject fo) {
		// With the attribute cleared, the next readMap call parses the file again.
		fo.setAttribute(MAPFILE, null);
	}
	
	/** Returns the cached MapFile, re-reading the file if missing or out of date */
	public static MapFile readMap(FileObject fo) throws IOException {
		MapFile mf = (MapFile) fo.getAttribute(MAPFILE);
		// The file is parsed again when nothing is cached or the cached map reports it is out of
		// date; otherwise the cached instance is returned unchanged.
		if (mf == null || !mf.isUpToDate()) {
			m_Log.debug("readJob(" + fo.getName() + ")");
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Both external entity features are off, so parsing does not pull in outside
				// resources that the document names.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				MapFileSAX handler = new MapFileSAX();
				// The stream is closed in the finally block, even when parse throws.
				InputStream is = fo.getInputStream();
				try {
					parser.parse(is, handler);
				} finally {
					is.close();
				}
				mf = (MapFile) handler.getObject();
				mf.setFileObject(fo);
				// The file object is attached before loaded() is called, so loaded() can already
				// reach it.
				mf.loaded();
				// The cache is written at once only when headless or on the Swing event thread;
				// otherwise the write is queued, so the map may be returned before it is cached,
				// and a call made in between parses the file again.
				if (Elixir.isHeadless() || SwingUtilities.isEventDispatchThread()) {
					fo.setAttribute(MAPFILE, mf);
				} else { // this can be invoked from outside Swing
					final MapFile theMF = mf;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fo.setAttribute(MAPFILE, theMF);
						}
					});
				}
			} catch (ParserConfigurationException ex) {
				m_Log.error("readJob: " + ex, ex);
				// Parser setup and SAX errors are rethrown as IOException carrying only the
				// exception's text.
				throw new IOException(ex.toString());
			} catch (SAXException ex) {
				m_Log.error("readJob: " + ex, ex);
				throw new IOException(ex.toString());
			}
		}
		return mf;
	}

	public static void writeMapFile(MapFile mf, FileObject fo) throws IOException {
		m_Log.debug("writeJob(" + fo.getName() + ")");
		Writer fw = null;
		// The lock is taken before the try block, so if lock() throws there is nothing to release.
		FileLock lock = fo.lock();
		try {
			fw = new OutputStreamWriter(fo.getOutputStream(lock));
			XMLWriter xmlw = new XMLWriter(fw);
			Metadata md = mf.getMetadata();
			// A map without metadata gets a new Metadata object, so the version and location below
			// always have somewhere to go.
			if (md == null) {
				md = new Metadata();
				mf.setMetadata(md);
			}
			md.setVersion(VERSION);
			md.setLocation(fo.getPath());
			MapSAXOut.process(xmlw, mf, true);
			xmlw.flush();
			// The cache is set and the dirty flag cleared only after the whole document has been
			// written and flushed; if writing throws, the map stays dirty.
			fo.setAttribute(MAPFILE, mf);
			mf.setDirty(false);
		} finally {
			if (fw != null) {
				fw.close();
			}
			lock.releaseLock();
		}
		// Reached only when the write succeeded, because an exception skips this line after the
		// finally block runs.
		mf.setFileObject(fo);
	}
	
	/**
	 * Does what clearCache does, but accepts a null file object.
	 */
	public static void close(FileObject fo) {
		if (fo != null) {
			fo.setAttribute(MAPFILE, null);
		}
	}

	/**
	 * Loads all shapes of the given map source, or returns <code>null</code>
	 * if the source is <code>null</code> or of an unknown type.
	 */
	public static IShapes loadShapes(MapSource src) throws IOException {
		if (src != null) {
			String type = src.getTagName();
			// Each cast relies on the tag name matching the source's class, for example
			// "shapefile" for a Shapefile.
			if ("shapefile".equals(type)) { //$NON-NLS-1$
				return loadShapefile((Shapefile) src);
			} else if ("ds-mapsource".equals(type)) { //$NON-NLS-1$
				return loadDSMap((DSMapSource) src);
			} else if ("basic-mapsource".equals(type)) { //$NON-NLS-1$
				return loadBasic((BasicMapSource) src);
			}
		}
		return null;
	}

	/**
	 * Returns an iterator over the shapes of the given map source, or
	 * <code>null</code> if the source is <code>null</code> or of an unsupported type.
	 */
	public static IShapeIterator loadShapeIterator(MapSource src) throws IOException {
		if (src != null) {
			String type = src.getTagName();
			// Only two of the tag names that loadShapes accepts are handled here, so a
			// "basic-mapsource" yields null.
			if ("shapefile".equals(type)) { //$NON-NLS-1$
				return loadShapefileShapeIterator((Shapefile) src);
			} else if ("ds-mapsource".equals(type)) { //$NON-NLS-1$
				return loadDSMapIterator((DSMapSource) src);
			}
		}
		return null;
	}

	private static IShapeIterator loadShapefileShapeIterator(Shapefile src) throws IOException {
		String shpURL = src.getSHP();
		String dbfURL = src.getDBF();
		InputStream shp = URLLoader.getInputStream(shpURL);
		InputStream dbf = null;
		// The flag stays false if opening the DBF stream throws, and the finally block then closes
		// the SHP stream that is already open.
		boolean opened = false;
		try {
			dbf = URLLoader.getInputStream(dbfURL);
			opened = true;
		} finally {
			if (!opened) {
				FileUtil.close(shp);
			}
		}
		// The iterator takes over both streams, and the caller releases them through its close().
		return new SHPShapeIterator(shp, dbf);
	}

	private static IShapes loadShapefile(Shapefile src) throws IOException {
		String shpURL = src.getSHP();
		String dbfURL = src.getDBF();
		InputStream shp = null;
		InputStream dbf = null;
		try {
			shp = URLLoader.getInputStream(shpURL);
			dbf = URLLoader.getInputStream(dbfURL);
			ShapeFileLoader loader = new ShapeFileLoader();
			return loader.loadShapesAndData(shp, dbf);
		} finally {
			// Both streams are closed whether loading succeeds or throws.
			FileUtil.close(shp);
			FileUtil.close(dbf);
		}
	}

	private static IShapes loadBasic(BasicMapSource src) throws IOException {
		BasicShapeLoader loader = new BasicShapeLoader();
		String url = src.getURL();
		InputStream is = URLLoader.getInputStream(url);
		try {
			return loader.loadShapes(is);
		} finally {
			is.close();
		}
	}

	private static IShapes loadDSMap(DSMapSource src) throws IOException {
		DSShapeLoader loader = new DSShapeLoader();
		// The DS loader is given the URL and opens it itself.
		return loader.loadShapes(src.getURL());
	}

	private static IShapeIterator loadDSMapIterator(DSMapSource src) throws IOException {
		// The whole map is loaded into memory first, and the iterator then walks its list.
		IShapes shapes = loadDSMap(src);
		return new ListShapeIterator(shapes.getShapes());
	}

	private static final Logger m_Log = Logger.getLogger(MapFileLoader.class);

}
