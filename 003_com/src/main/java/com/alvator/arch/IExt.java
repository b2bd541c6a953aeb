/*
 * Contract for browsing classes and their methods as Swing tree and table models, and for
 * generating a JavaScript script with its data schema from a data holder class, access method and
 * data class. GeneratorInput and GeneratedJavaScript are immutable carriers for the request and
 * its result.
 */
package com.alvator.arch;

import com.alvator.data2.DataSchema;

import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

public interface IExt {
	public class GeneratorInput {
		public final String dataHolderClass;
		public final String dataAccessMethod;
		public final String dataClass;
		
		public GeneratorInput(String dataHolderClass, String dataAccessMethod, String dataClass) {
			this.dataHolderClass = dataHolderClass;
			this.dataAccessMethod = dataAccessMethod;
			this.dataClass = dataClass;
		}
	}
	
	public class GeneratedJavaScript {
		public final DataSchema schema;
		public final String script;
		
		public GeneratedJavaScript(DataSchema schema, String script) {
			this.schema = schema;
			this.script = script;
		}
	}
	
	public TreeModel getClassTree();
	public TableModel getMethodTable(String className);
	public boolean classExists(String className);
	public boolean isValidIterator(String className);
	public GeneratedJavaScript generate(GeneratorInput input);
}
