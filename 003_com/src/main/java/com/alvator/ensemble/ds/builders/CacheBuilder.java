/*
 * Wraps the single data source feeding a cache node's "data" input in a CachedDataSource and
 * registers it with the build context under the node's id. The filename, expiry and mode come from
 * the node's user properties. Nothing is registered when the input does not have exactly one flow,
 * or when construction throws a DataException, which is logged.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataException;
import com.alvator.data2.datasource.cache.CachedDataSource;
import com.alvator.data2.datasource.cache.Mode;
import com.alvator.ensemble.canvas.CacheGO;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;

import java.util.List;

import org.apache.log4j.Logger;

public class CacheBuilder {

	public void build(BuildContext cxt, InOutGO dontUseThis) {
	    
        CacheGO   go = (CacheGO) dontUseThis;
        String data = null;
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("data"));
        // Zero or several incoming flows leave the node unbuilt.
        if (gos.size() == 1) {
        	DataFlowGO in = gos.get(0);
        	InOutGO from = (InOutGO) in.getStartGO();
        	cxt.addGO(from);
        	data = cxt.getNodeId(from);
			String name = cxt.getNodeId(go);
			String filename = go.getUserProperty("Cache_Filename");
			try {
				CachedDataSource cds = new CachedDataSource(name, filename, cxt.getDataSource(data));
				long expiry = 0;
				// A missing or non-numeric Cache_Expiry is ignored, and setExpiry is never called.
				try {
					expiry = Long.parseLong(go.getUserProperty("Cache_Expiry"));
					cds.setExpiry(expiry);
				} catch (Exception ex) {
				}
				cds.setMode(Mode.getInstance(go.getUserProperty("Cache_Mode")));
				cxt.addDataSource(go, name, cds);
			} catch (DataException ex) {
				m_Log.error("Can't create CachedDataSource: " + ex, ex);
			}
		}
		
	}
	
	private static final Logger m_Log = Logger.getLogger(CacheBuilder.class);
	
}
