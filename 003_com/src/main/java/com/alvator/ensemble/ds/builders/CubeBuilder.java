/*
 * Turns a cube node into a CubeDataSource over the data source of its input node. build first
 * registers named hierarchies from the node's dimensions, then builds the measures. It then
 * resolves the comma-separated row and column field lists, reusing a registered hierarchy of the
 * same name and otherwise creating a plain dimension from per-field settings read from
 * '#'-separated user properties. The finished source takes its schema, collapse, totals and title
 * settings from the node and is registered under the node's id.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.olap.Cube;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.data2.olap.CubeHelper;
import com.alvator.data2.olap.IDimension;
import com.alvator.data2.olap.Level;
import com.alvator.data2.olap.Measure;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.CubeGO;
import com.alvator.ensemble.canvas.DimensionNode;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.MeasureNode;
import com.alvator.ensemble.canvas.SortNode;
import com.alvator.util.StringUtil;

public class CubeBuilder {

    public void build(BuildContext cxt, final InOutGO dontUseThis) {
        
    	final CubeGO   go = (CubeGO) dontUseThis;
    	
        InOutGO      from = go.getInput();
        cxt.addGO(from);
        String       name = cxt.getNodeId(go);
        String         in = cxt.getNodeId(from);
        IDataSource  src = cxt.getDataSource(in);
        // With no data source for the input, nothing is built or reported.
        if (src != null) {
            Cube cube = new Cube(src);
            DataSchema inSchema = src.getSchema();
    	    
    	    // Must run before buildRows and buildColumns, because they look up these hierarchies
    	    // by name.
    	    buildDimensions(go, cube, inSchema);
    	    
    	    Measure[] measures;
    	    try {
    	    	measures = buildMeasures(go, cube);
    	    } catch (DataException ex) {
    	    	Elixir.error(I18N.ENSEMBLE.getString("Error.CANT_BUILD_SCHEMA"), ex);
    	    	return;
    	    }
    	    
    	    IDimension[] rowDim = buildRows(go, cube);
    	    IDimension[] colDim = buildColumns(go, cube);
    	    
    	    try {
    	        CubeDataSource cds = new CubeDataSource(name, cube, rowDim, colDim, measures);
    	        cds.setSchema(go.getSchema());
    	        cds.setCollapseRows(go.isCollapseRows());
    	        cds.setCollapseColumns(go.isCollapseColumns());
    	        cds.setKeepRowTotals(go.isKeepRowTotals());
    	        cds.setKeepColumnTotals(go.isKeepColumnTotals());
    	        cds.setRowTitle(go.getRowTitle());
    	        cds.setColumnTitle(go.getColumnTitle());
    	        cxt.addDataSource(go, name, cds);
    	    } catch (DataException ex) {
    	    	Elixir.error(I18N.ENSEMBLE.getString("CubeBuilder.CANT_BUILD_CUBE"), ex);
    	    }
		
        }
		
	}

    /**
     * Splitting an empty Cube_Column gives one empty string, so that case becomes zero columns,
     * while "Region,Year" gives two. Each field's sort, group-on, group data and totals flag come
     * from the same position in the matching '#'-separated property. Totals are on only for the
     * exact string Yes, so a null padded slot turns them off.
     */
    private IDimension[] buildColumns(CubeGO go, Cube cube) {
        
    	String[] cols = go.getUserProperty("Cube_Column").split(",");
		if (StringUtil.isEmpty(cols[0])) {
			cols =  new String[0];
		}

		String[] colSorts = loadUserProperty(go, "Cube_Column_Sort", "Ascending", cols.length);
		String[] colGroupOns = loadUserProperty(go, "Cube_Column_GroupOn", "Each Value", cols.length);
		String[] colGroupDatas = loadUserProperty(go, "Cube_Column_GroupData", "", cols.length);
		String[] colShowTotals = loadUserProperty(go, "Cube_Column_ShowTotals", "Yes", cols.length);
		
		IDimension[] colDim = new IDimension[cols.length];
		for (int i = 0; i < cols.length; i++) {
		    if (cube.hasHierarchy(cols[i])) {
		        colDim[i] = cube.getHierarchy(cols[i]);
		    } else {
		        colDim[i] = cube.createDimension(cols[i], colSorts[i], colGroupOns[i], colGroupDatas[i], null, "Yes".equals(colShowTotals[i]));
		    }
		}
        
		return colDim;
		
	}

    /**
     * Works like buildColumns, but reads Cube_Row and the row properties.
     */
    private IDimension[] buildRows(CubeGO go, Cube cube) {
        
    	String[] rows = go.getUserProperty("Cube_Row").split(",");
		if (StringUtil.isEmpty(rows[0])) {
			rows = new String[0];
		}
		
		String[] rowSorts = loadUserProperty(go, "Cube_Row_Sort", "Ascending", rows.length);
		String[] rowGroupOns = loadUserProperty(go, "Cube_Row_GroupOn", "Each Value", rows.length);
		String[] rowGroupDatas = loadUserProperty(go, "Cube_Row_GroupData", "", rows.length);
		String[] rowShowTotals = loadUserProperty(go, "Cube_Row_ShowTotals", "Yes", rows.length);
		
		IDimension[] rowDim = new IDimension[rows.length];
		for (int i = 0; i < rows.length; i++) {
		    if (cube.hasHierarchy(rows[i])) {
		        rowDim[i] = cube.getHierarchy(rows[i]);
		    } else {
		        rowDim[i] = cube.createDimension(rows[i], rowSorts[i], rowGroupOns[i], rowGroupDatas[i], null, "Yes".equals(rowShowTotals[i]));
		    }
		}
		
		return rowDim;
	
    }

    /**
     * Adapts the node's measure list to CubeHelper.MeasureInfoSet, giving the name, function and
     * pattern for each index, so CubeHelper can build the Measure array against this cube.
     */
    private Measure[] buildMeasures(final CubeGO go, final Cube cube) throws DataException {
        
    	CubeHelper.MeasureInfoSet info = new CubeHelper.MeasureInfoSet() {
            
    	    @Override
            public int getCount() {
                return go.getMeasureCount();
            }
    	    
    	    @Override
            public String[] getFunctionInfo(int i) {
                MeasureNode m = go.getMeasure(i);
                return new String[] {m.getName(), m.getFunction(), m.getPattern()};
            }
    	    
    	    @Override
            public Cube getCube() {
                return cube;
            }
    	    
    	};
		
        return CubeHelper.buildMeasures(info);
		
	}

	/**
	 * A single-level dimension becomes a hierarchy only when its name is not already a column of
	 * the input schema; a dimension with zero or several levels always becomes one.
	 */
	private void buildDimensions(CubeGO go, Cube cube, DataSchema inSchema) {
    	
		int          count = go.getDimensionCount();
		for (int i = 0; i < count; i++) {
    		DimensionNode d = go.getDimension(i);
    		String       dName = d.getName();
    		Level[]      levels = getLevels(inSchema, d.getPath());

    		if (levels.length == 1) {
    		    if (inSchema.getColumnIndex(dName) < 0) {
    		        cube.createHierarchy(dName, levels);
    		    }
    		} else {
                cube.createHierarchy(dName, levels);
    		}
    		
    	}		
        
	}

    /**
     * Reads a '#'-separated list of sz values. A missing property yields sz copies of def. A
     * present one is cut or padded to sz, and padded slots are null rather than def:
     * "Ascending#Descending" with sz 3 gives Ascending, Descending, null, and with sz 1 gives
     * Ascending. When sz is 0 the result is an empty array and the property is not read.
     */
    public static String[] loadUserProperty(CubeGO go, String prop, String def, int sz) {
		
        if (sz == 0) {
            return new String[0];
        }
        
        String s = go.getUserProperty(prop);
        if (s != null) {
			String[] ret = s.split("#");
			if (ret.length != sz) {
			    String[] ret2 = new String[sz];
			    System.arraycopy(ret, 0, ret2, 0, Math.min(ret.length, ret2.length));
				ret = ret2;
			}
			return ret;
		}
		
        String[] ret =  new String[sz];
		for (int i = 0; i < sz; i++) {
		    ret[i] = def;
		}
		
        return ret;
	}

    /**
     * Makes one Level for each sort node of the path, in path order, copying its name, sort order,
     * grouping and derived field.
     */
    private static Level[] getLevels(DataSchema schema, SortNode[] path) {
    	
	    Level[] ret = new Level[path.length];
	    for (int i = 0; i < path.length; i++) {
	        ret[i] = new Level(path[i].getName(), path[i].getSortOrder(), path[i].getGroupOn(), path[i].getGroupData(), path[i].getDerivedField());
	    }
	    
        return ret;
	    
	}
	
}
