/*
 * Reads a ds:datasource XML element into a CubeDataSource and writes a CubeDataSource back out as
 * such an element. getDataSource checks the element and then picks one of two readers by its
 * version attribute. Both readers build a Cube over the parent source in the same order:
 * dimensions first, then measures, then rows and columns, because rows and columns find their
 * dimensions by name among those already declared. setDataSource always writes the second format,
 * and loadLevel and saveLevels use the same level attributes so a saved level reads back with the
 * same settings.
 */
package com.alvator.data2.olap;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CubeDefinition extends DataSourceDefinition
{
	/**
	 * Attribute names shared by the readers and setDataSource; the reader treats each flag as true
	 * only for the exact string "Yes".
	 */
	private static final String COLLAPSE_ROWS = "collapse-rows";
	private static final String COLLAPSE_COLUMNS = "collapse-columns";
	private static final String KEEP_ROW_TOTALS = "keep-row-totals";
	private static final String KEEP_COLUMN_TOTALS = "keep-column-totals";
	private static final String COLUMN_TITLE = "column-title";
	private static final String ROW_TITLE = "row-title";

	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
	{
		// The namespace is compared by URI, so any prefix matches.
		if (!"datasource".equals(e.getName()) || (!NS_DATASOURCE.equals(e.getNamespace())))
		{
			// This check runs before the version is read, so a wrong element fails with an
			// unchecked exception rather than a DataException.
			throw new IllegalArgumentException("Element " + e.getName()
				+ " is not a ds:datasource");
		}
		String version = e.getAttributeValue("version");
		// A version for which StringUtil.isEmpty holds, or exactly "1", selects the first format;
		// any other value, for example "2", goes to getDataSource2.
		if (StringUtil.isEmpty(version) || "1".equals(version))
		{
			return getDataSource1(dsm, e);
		}
		else
		{
			return getDataSource2(dsm, e);
		}
	}

	/**
	 * First-format reader: "dimension" children declare either single-level dimensions or
	 * hierarchies, and each row or column names one of them in its "dimension" attribute; row and
	 * column titles are not read in this format.
	 */
	public IDataSource getDataSource1(DataSourceManager dsm, Element e) throws DataException
	{
		String name = e.getAttributeValue("name");
		DataSchema cachedSchema = null;
		// The schema child is optional, and the source's schema is set only when one was present.
		Element schema = e.getChild("schema", NS_DATASOURCE);
		if (schema != null)
		{
			cachedSchema = loadSchema(schema);
		}
		Element cube = e.getChild("cube", NS_DATASOURCE);
		IDataSource master;
		if (cube == null)
		{
			throw new DataException("Can't load cube element");
		}
		// getParent, which is inherited, resolves the master source from the cube element; the
		// written form stores the parent's name on the cube element.
		master = getParent(dsm, cube);
		Cube theCube = new Cube(master);
		// The cube does not hold single-level dimensions, so rows and columns find them here.
		Map<String, IDimension> levelDims = new HashMap<String, IDimension>();
		// This must run before defineRows and defineColumns, since both look names up in the
		// cube's hierarchies and in levelDims.
		defineDimensions(cube, theCube, levelDims);
		Measure[] measureArray = defineMeasures(cube, theCube);
		IDimension[] rows = defineRows(cube, theCube, levelDims);
		IDimension[] cols = defineColumns(cube, theCube, rows, levelDims);
		CubeDataSource src = new CubeDataSource(name, theCube, rows, cols, measureArray);
		src.setDescription(e.getAttributeValue("description"));
		// Any value other than exactly "Yes" gives false; for example "yes" or a missing attribute
		// leaves rows uncollapsed.
		src.setCollapseRows("Yes".equals(cube.getAttributeValue(COLLAPSE_ROWS)));
		src.setCollapseColumns("Yes".equals(cube.getAttributeValue(COLLAPSE_COLUMNS)));
		src.setKeepRowTotals("Yes".equals(cube.getAttributeValue(KEEP_ROW_TOTALS)));
		src.setKeepColumnTotals("Yes".equals(cube.getAttributeValue(KEEP_COLUMN_TOTALS)));
		if (cachedSchema != null)
		{
			src.setSchema(cachedSchema);
		}
		return src;
	}

	private IDimension[] defineColumns(Element cube, Cube theCube, IDimension[] rows, Map<String, IDimension> levelDims)
	{
		List<Element> cole = cube.getChildren("column", NS_DATASOURCE);
		IDimension[] cols = new IDimension[cole.size()];
		for (int i = 0; i < cols.length; i++)
		{
			Element col = cole.get(i);
			String d = col.getAttributeValue("dimension");
			// A name that is neither a declared hierarchy nor a "Level" dimension gets a new
			// dimension with default settings: Ascending, Each Value, empty group data, no derived
			// field, totals shown.
			if (theCube.hasHierarchy(d))
			{
				cols[i] = theCube.getHierarchy(d);
			}
			else if (levelDims.containsKey(d))
			{
				cols[i] = levelDims.get(d);
			}
			else
			{
				String sort = "Ascending";
				String groupOn = "Each Value";
				String groupData = "";
				String derivedField = null;
				boolean showTotals = true;
				cols[i] = theCube.createDimension(d, sort, groupOn, groupData, derivedField, showTotals);
			}
		}
		return cols;
	}

	/**
	 * Resolves each row's "dimension" name the same way defineColumns does: hierarchy first, then
	 * level dimension, else a new dimension with default settings.
	 */
	private IDimension[] defineRows(Element cube, Cube theCube, Map<String, IDimension> levelDims)
	{
		List<Element> rowe = cube.getChildren("row", NS_DATASOURCE);
		IDimension[] rows = new IDimension[rowe.size()];
		for (int i = 0; i < rows.length; i++)
		{
			Element row = rowe.get(i);
			String d = row.getAttributeValue("dimension");
			if (theCube.hasHierarchy(d))
			{
				rows[i] = theCube.getHierarchy(d);
			}
			else if (levelDims.containsKey(d))
			{
				rows[i] = levelDims.get(d);
			}
			else
			{
				String sort = "Ascending";
				String groupOn = "Each Value";
				String groupData = "";
				String derivedField = null;
				boolean showTotals = true;
				rows[i] = theCube.createDimension(d, sort, groupOn, groupData, derivedField, showTotals);
			}
		}
		return rows;
	}

	/**
	 * Adapts the "measure" children to CubeHelper.MeasureInfoSet without copying them; each array
	 * follows the NAME, FUNCTION_NAME, PATTERN index order, and a missing attribute gives null in
	 * its slot.
	 */
	private Measure[] defineMeasures(Element cube, Cube theCube) throws DataException
	{
		List<Element> measureList = cube.getChildren("measure", NS_DATASOURCE);
		CubeHelper.MeasureInfoSet info = new CubeHelper.MeasureInfoSet()
		{
			public int getCount()
			{
				return measureList.size();
			}
			public String[] getFunctionInfo(int i)
			{
				Element m = measureList.get(i);
				return new String[] {
					m.getAttributeValue("name"),
					m.getAttributeValue("function"),
					m.getAttributeValue("pattern")
				};
			}
			public Cube getCube()
			{
				return theCube;
			}
		};
		return CubeHelper.buildMeasures(info);
	}

	/**
	 * Only an exact type of "Level" makes a single-level dimension; any other type, or none, makes
	 * a hierarchy from the element's "level" children.
	 */
	private void defineDimensions(Element cube, Cube theCube, Map<String, IDimension> levelDims)
	{
		Iterator<Element> dims = cube.getChildren("dimension", NS_DATASOURCE).iterator();
		while (dims.hasNext())
		{
			Element d = dims.next();
			String dname = d.getAttributeValue("name");
			String dtype = d.getAttributeValue("type");
			if ("Level".equals(dtype))
			{
				Level level = loadLevel(theCube, d);
				// A second single-level dimension with the same name replaces the first in the
				// map, so later rows and columns resolve to the later one.
				levelDims.put(dname, theCube.createDimension(level));
			}
			else
			{
				Level[] levels = loadLevels(theCube, d);
				theCube.createHierarchy(dname, levels);
			}
		}
	}

	/**
	 * Second-format reader: hierarchies are declared by "hierarchy" children, and each row or
	 * column either names one of them or carries its own level settings; it also reads the column
	 * and row titles.
	 */
	public IDataSource getDataSource2(DataSourceManager dsm, Element e) throws DataException
	{
		String name = e.getAttributeValue("name");
		DataSchema cachedSchema = null;
		Element schema = e.getChild("schema", NS_DATASOURCE);
		if (schema != null)
		{
			cachedSchema = loadSchema(schema);
		}
		Element cube = e.getChild("cube", NS_DATASOURCE);
		IDataSource master;
		if (cube == null)
		{
			throw new DataException("Can't load cube element");
		}
		master = getParent(dsm, cube);
		Cube theCube = new Cube(master);
		defineDimensions2(cube, theCube);
		Measure[] measureArray = defineMeasures(cube, theCube);
		IDimension[] rows = defineRows2(cube, theCube);
		IDimension[] cols = defineColumns2(cube, theCube);
		CubeDataSource src = new CubeDataSource(name, theCube, rows, cols, measureArray);
		src.setDescription(e.getAttributeValue("description"));
		src.setCollapseRows("Yes".equals(cube.getAttributeValue(COLLAPSE_ROWS)));
		src.setCollapseColumns("Yes".equals(cube.getAttributeValue(COLLAPSE_COLUMNS)));
		src.setKeepRowTotals("Yes".equals(cube.getAttributeValue(KEEP_ROW_TOTALS)));
		src.setKeepColumnTotals("Yes".equals(cube.getAttributeValue(KEEP_COLUMN_TOTALS)));
		// A missing title attribute gives null here.
		src.setColumnTitle(cube.getAttributeValue(COLUMN_TITLE));
		src.setRowTitle(cube.getAttributeValue(ROW_TITLE));
		if (cachedSchema != null)
		{
			src.setSchema(cachedSchema);
		}
		return src;
	}

	/**
	 * Used both as the element name of a declared hierarchy and as the "type" value that marks a
	 * row or column referring to one.
	 */
	private static final String HIERARCHY = "hierarchy";

	private IDimension[] defineColumns2(Element cube, Cube theCube)
	{
		List<Element> cole = cube.getChildren("column", NS_DATASOURCE);
		IDimension[] cols = new IDimension[cole.size()];
		for (int i = 0; i < cols.length; i++)
		{
			Element col = cole.get(i);
			// Only type "hierarchy" looks up a declared hierarchy by the "name" attribute; any
			// other type, including the "level" written by setColumns, builds a one-level
			// dimension from the column element's own attributes.
			if (HIERARCHY.equals(col.getAttributeValue("type")))
			{
				cols[i] = theCube.getHierarchy(col.getAttributeValue("name"));
			}
			else
			{
				cols[i] = theCube.createDimension(loadLevel(theCube, col));
			}
		}
		return cols;
	}

	/**
	 * Mirrors defineColumns2 for the "row" children.
	 */
	private IDimension[] defineRows2(Element cube, Cube theCube)
	{
		List<Element> rowe = cube.getChildren("row", NS_DATASOURCE);
		IDimension[] rows = new IDimension[rowe.size()];
		for (int i = 0; i < rows.length; i++)
		{
			Element row = rowe.get(i);
			if (HIERARCHY.equals(row.getAttributeValue("type")))
			{
				rows[i] = theCube.getHierarchy(row.getAttributeValue("name"));
			}
			else
			{
				rows[i] = theCube.createDimension(loadLevel(theCube, row));
			}
		}
		return rows;
	}

	/**
	 * Reads only "hierarchy" children, so first-format "dimension" elements are ignored in this
	 * format.
	 */
	private void defineDimensions2(Element cube, Cube theCube)
	{
		Iterator<Element> dims = cube.getChildren(HIERARCHY, NS_DATASOURCE).iterator();
		while (dims.hasNext())
		{
			Element d = dims.next();
			String dname = d.getAttributeValue("name");
			Level[] levels = loadLevels(theCube, d);
			theCube.createHierarchy(dname, levels);
		}
	}

	/**
	 * Writes in the second format, whatever format the source was read from, so a first-format
	 * definition is saved as version 2. The schema is written into the datasource element, and the
	 * cube element is appended after it.
	 */
	public Element setDataSource(IDataSource ds) throws DataException
	{
		if (!(ds instanceof CubeDataSource))
		{
			throw new IllegalArgumentException("Not a CubeDataSource2");
		}
		CubeDataSource src = (CubeDataSource)ds;
		Element datasource = defineDataSource(src);
		datasource.setAttribute("version", "2");

		Element cube = new Element("cube", NS_DATASOURCE);
		cube.setAttribute("parent", src.getParent().getName());
		cube.setAttribute(COLUMN_TITLE, src.getColumnTitle());
		cube.setAttribute(ROW_TITLE, src.getRowTitle());
		DataSchema cachedSchema = src.getCachedSchema();
		if (cachedSchema != null)
		{
			saveSchema(cachedSchema, datasource);
		}
		// Hierarchies are written before rows and columns so that, on reading, the names those
		// rows and columns refer to are already declared.
		setDimensions(src, cube);
		setMeasures(src, cube);
		setRows(src, cube);
		setColumns(src, cube);
		setAttribute(cube, COLLAPSE_ROWS, src.isCollapseRows());
		setAttribute(cube, COLLAPSE_COLUMNS, src.isCollapseColumns());
		setAttribute(cube, KEEP_ROW_TOTALS, src.isKeepRowTotals());
		setAttribute(cube, KEEP_COLUMN_TOTALS, src.isKeepColumnTotals());
		datasource.addContent(cube);
		return datasource;
	}

	/**
	 * A hierarchy column is stored by name only; any other column stores the settings of its first
	 * level, which defineColumns2 reads back through loadLevel.
	 */
	private void setColumns(CubeDataSource src, Element cube)
	{
		IDimension[] cols = src.getColumns();
		for (int i = 0; i < cols.length; i++)
		{
			Element col = new Element("column", NS_DATASOURCE);
			if (cols[i] instanceof Hierarchy)
			{
				setAttribute(col, "type", HIERARCHY);
				setAttribute(col, "name", cols[i].getName());
			}
			else
			{
				setAttribute(col, "type", "level");
				Level level = cols[i].getLevel(0);
				setAttribute(col, "name", level.getName());
				setAttribute(col, "sort", level.getSortOrder());
				setAttribute(col, "group-on", level.getGroupOn());
				setAttribute(col, "group-data", level.getGroupData());
				setAttribute(col, "derived-field", level.getDerivedFieldName());
				// The stored flag is the inverse of showTotals, matching loadLevel, which shows
				// totals unless hide-totals is "Yes".
				setAttribute(col, "hide-totals", !level.isShowTotals());
			}
			cube.addContent(col);
		}
	}

	private void setRows(CubeDataSource src, Element cube)
	{
		IDimension[] rows = src.getRows();
		for (int i = 0; i < rows.length; i++)
		{
			Element row = new Element("row", NS_DATASOURCE);
			if (rows[i] instanceof Hierarchy)
			{
				setAttribute(row, "type", HIERARCHY);
				setAttribute(row, "name", rows[i].getName());
			}
			else
			{
				setAttribute(row, "type", "level");
				Level level = rows[i].getLevel(0);
				setAttribute(row, "name", level.getName());
				setAttribute(row, "sort", level.getSortOrder());
				setAttribute(row, "group-on", level.getGroupOn());
				setAttribute(row, "group-data", level.getGroupData());
				setAttribute(row, "derived-field", level.getDerivedFieldName());
				setAttribute(row, "hide-totals", !level.isShowTotals());
			}
			cube.addContent(row);
		}
	}

	/**
	 * Writes each hierarchy with its levels in order, so defineDimensions2 rebuilds it with the
	 * same level sequence.
	 */
	private void setDimensions(CubeDataSource src, Element cube)
	{
		IDimension[] dims = src.getHierarchies();
		for (int i = 0; i < dims.length; i++)
		{
			Element d = new Element(HIERARCHY, NS_DATASOURCE);
			d.setAttribute("name", dims[i].getName());
			saveLevels(d, dims[i]);
			cube.addContent(d);
		}
	}

	private void setMeasures(CubeDataSource src, Element cube)
	{
		Measure[] ms = src.getMeasures();
		for (int i = 0; i < ms.length; i++)
		{
			Element m = new Element("measure", NS_DATASOURCE);
			m.setAttribute("name", ms[i].getName());
			m.setAttribute("function", ms[i].getFunction().getName());
			String pattern = ms[i].getColumnNamePattern();
			// An empty pattern is left out, so reading it back gives a null pattern.
			if (StringUtil.notEmpty(pattern))
			{
				m.setAttribute("pattern", pattern);
			}
			cube.addContent(m);
		}
	}

	/**
	 * Writes one "level" element per level, in index order; hide-totals is "Yes" when totals are
	 * hidden and "No" otherwise.
	 */
	private void saveLevels(Element dimension, IDimension dim)
	{
		int count = dim.getLevelCount();
		for (int i = 0; i < count; i++)
		{
			Level level = dim.getLevel(i);
			Element e = new Element("level", NS_DATASOURCE);
			setAttribute(e, "name", level.getName());
			setAttribute(e, "sort", level.getSortOrder());
			setAttribute(e, "group-on", level.getGroupOn());
			setAttribute(e, "group-data", level.getGroupData());
			setAttribute(e, "derived-field", level.getDerivedFieldName());
			setAttribute(e, "hide-totals", level.isShowTotals() ? "No" : "Yes");
			dimension.addContent(e);
		}
	}

	/**
	 * Keeps the document order of the "level" children; an element without any gives an empty
	 * array.
	 */
	private Level[] loadLevels(Cube theCube, Element dimension)
	{
		List<Element> levels = dimension.getChildren("level", NS_DATASOURCE);
		Level[] ret = new Level[levels.size()];
		for (int i = 0; i < ret.length; i++)
		{
			Element level = levels.get(i);
			ret[i] = loadLevel(theCube, level);
		}
		return ret;
	}

	/**
	 * Builds a level from an element's attributes and fills in defaults. For example, an element
	 * with only name="Region" gives sort "Ascending", group-on "Each Value", null group data, null
	 * derived field, and totals shown.
	 */
	private Level loadLevel(Cube theCube, Element level)
	{
		String sort = level.getAttributeValue("sort");
		if (StringUtil.isEmpty(sort))
		{
			sort = "Ascending";
		}
		String groupOn = level.getAttributeValue("group-on");
		if (StringUtil.isEmpty(groupOn))
		{
			groupOn = "Each Value";
		}
		String groupData = level.getAttributeValue("group-data");
		String derivedField = level.getAttributeValue("derived-field");
		// Only the exact value "Yes" hides totals.
		boolean showTotals = !"Yes".equals(level.getAttributeValue("hide-totals"));
		return theCube.createLevel(level.getAttributeValue("name"), sort, groupOn, groupData, derivedField, showTotals);
	}

}
