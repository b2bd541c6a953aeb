/*
 * Shared helpers that look a referenced name up in the Repository obtained from Elixir. When no
 * file exists, they add a FO_NOT_FOUND issue carrying the original string.
 */
package com.alvator.data2.validator;

import com.alvator.arch.Elixir;
import com.alvator.ensemble.I18N;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

public abstract class BasicDSValidator implements IDSValidator
{
	public void validateURL(FileObject fo,String url,IValidator.IssueCollector collector)
	{
		// Only repository: URLs are checked; other schemes and values containing ${ are skipped.
		// substring(11) drops the 11-character prefix, so repository:/a/b.txt looks up /a/b.txt.
		if (!url.contains("${") && url.startsWith("repository:")) {
			String shortName = url.substring(11);
			Repository r = Elixir.get(Repository.class);
			FileObject test = r.getFile(shortName);
			if (test == null) {
				String msg = I18N.ENSEMBLE.getString("DSValidator.FileNotFound");
				collector.add(new IValidator.Issue(fo,IValidator.FO_NOT_FOUND,msg,url));
			}
		}
	}
	
	public void validatePath(FileObject fo,String path,IValidator.IssueCollector collector)
	{
		// Unlike validateURL, this also looks up a path without the repository: prefix as it
		// stands.
		if (!path.contains("${")) {
			String shortName = path.startsWith("repository:")
					? path.substring(11) : path;
			Repository r = Elixir.get(Repository.class);
			FileObject test = r.getFile(shortName);
			if (test == null) {
				String msg = I18N.ENSEMBLE.getString("DSValidator.FileNotFound");
				collector.add(new IValidator.Issue(fo,IValidator.FO_NOT_FOUND,msg,path));
			}
		}
	}
}
