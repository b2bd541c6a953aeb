/*
 * Validates .ds files: it loads the data source from the file stream, picks a type-specific
 * IDSValidator by the data source's type string, and lets that validator add issues. Types missing
 * from the table are accepted without checks. Load and read failures become issues instead of
 * propagating.
 */
package com.alvator.data2.validator;

import com.alvator.arch.Elixir;
import com.alvator.data2.IDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.Validator;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DSValidator implements IValidator
{
	/**
	 * Constructing an instance registers it with the shared Validator for the ds extension.
	 */
	public DSValidator()
	{
		Validator validator = Elixir.get(Validator.class);
		validator.register("ds",this);
	}
	
	public void validate(FileObject fo,IssueCollector collector)
	{
		assert "ds".equals(fo.getExtension());
		InputStream is = null;
		try {
			is = fo.getInputStream();
			IDataSource ds = DSUtil.load(is);
			IDSValidator validator = MAP.get(ds.getType());
			if (validator != null)
				validator.validate(fo,ds,collector);
		}
		catch (IOException ex) {
			collector.add(new IValidator.Issue(fo,IValidator.IO_EXCEPTION,
					I18N.ENSEMBLE.getString("DSValidator.IOException")));
		}
		catch (Throwable t) {
			String msg = t.getMessage();
			if (msg == null)
				msg = t.toString();
			collector.add(new IValidator.Issue(fo,IValidator.ERROR,
					I18N.ENSEMBLE.getString("DSValidator.Error"),msg));
		}
		finally {
			// Runs on every path, so the stream opened above is closed even when loading fails.
			FileUtil.close(is);
		}
	}

	private static final Map<String,IDSValidator> MAP = new HashMap<String,IDSValidator>();

	static {
		MAP.put("ARFF",new ARFFValidator());
		MAP.put("Cache2",new CacheValidator());
		MAP.put("Composite",new CompositeValidator());
		MAP.put("Excel",new ExcelValidator());
		MAP.put("JDBC",new JDBCValidator());
		MAP.put("Ref",new RefValidator());
		MAP.put("Text",new TextValidator());
		MAP.put("XBase",new XBaseValidator());
		MAP.put("XML",new XMLValidator());
	}
}
