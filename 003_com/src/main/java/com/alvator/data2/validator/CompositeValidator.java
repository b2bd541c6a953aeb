/*
 * Checks a composite data source by gathering every DataSourceGO in its diagram, including those
 * inside nested diagrams, and validating each one's data source name as a repository path. A null
 * diagram yields no issues.
 */
package com.alvator.data2.validator;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.INestedDiagramHolder;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.DataSourceGO;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

import java.util.ArrayList;
import java.util.List;

public class CompositeValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		CompositeDataSource tds = (CompositeDataSource)ds;
		CompositeDiagram diagram = tds.getDiagram();
		if (diagram != null) {
			for (DataSourceGO go : get(diagram,DataSourceGO.class))
				validatePath(fo,go.getDSName(),collector);
		}
	}
	
	private <T> List<T> get(Diagram d,Class<T> cls)
	{
		return get(d,cls,new ArrayList<T>());
	}
	
	/**
	 * Depth-first walk that appends to the caller's list. A child matching cls is collected and
	 * not descended into, while nested diagram holders are searched recursively.
	 */
	private <T> List<T> get(Diagram d,Class<T> cls,List<T> list)
	{
		for (GO go : d.getChildGOs()) {
			if (cls.isInstance(go))
				list.add(cls.cast(go));
			else if (go instanceof INestedDiagramHolder)
				get(((INestedDiagramHolder)go).getNestedDiagram(),cls,list);
		}
		return list;
	}
}
