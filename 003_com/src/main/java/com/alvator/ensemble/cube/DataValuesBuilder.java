package com.alvator.ensemble.cube;

import com.alvator.data2.DataRecord;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.NestedFunction;
import com.alvator.data2.olap.AllDataSet;
import com.alvator.data2.olap.Index;
import com.alvator.data2.olap.Measure;
import com.alvator.data2.olap.TreeNode;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 ** A worker thread that will calculate and store a value for every (x,y,z)
 ** combination of measures, rows and columns. In its run method
 ** it obtains a task object from the getTask method of the class and calculates it.
 ** 
 */
public final class DataValuesBuilder extends Thread
{
	private DataValues m_DataValues;
	private DataRecord[] m_Records;
    private boolean m_Stop;
	
	public DataValuesBuilder(DataValues dv, DataRecord[] recs)
	{
		m_DataValues = dv;
		m_Records = recs;
		// Daemon, so a worker still waiting for tasks never keeps the JVM alive.
		setDaemon(true);
		// The thread starts inside the constructor. m_Queue is still ready, because field
		// initializers run before the constructor body whatever their textual position.
		start();
	}

	@Override
    public void run()
    {
        try
        {
            while (!m_Stop)
            {
            	// Blocks until a task is queued. A TerminateTask sets m_Stop on this same thread,
            	// so the loop ends right after it and any tasks queued behind it never run.
            	Task task = getTask();
        		task.calculate(m_DataValues, m_Records);
            }
        }
        catch (InterruptedException ex)
        {
        	m_Log.warn("DataValuesBuilder interrupted exception");
            // Restores the interrupt flag that the wait in getTask cleared, so it stays visible
            // after the thread ends.
            Thread.currentThread().interrupt();
        }
    }	

    /**
     ** To stop tasks by setting m_Stop variable == true
     */
    public void stopTasks()
    {
        m_Stop = true;
    }	
	
    /**
     ** A task is any operation run by the worker.  
     ** It performs an operation for another object.
     */
    public static interface Task
    {
        void calculate(DataValues dv, DataRecord[] recs);
    }

    /**
     ** A dummy task that is used to terminate the worker.
     */
    public static class TerminateTask implements Task
    {
    	private DataValuesBuilder m_DataValuesBuilder;
    	
    	public TerminateTask(DataValuesBuilder dvb)
    	{
    		m_DataValuesBuilder = dvb;
    	}
    	
    	/**
    	 * Runs on the worker thread, so the run loop sees m_Stop set at its next check.
    	 */
    	public void calculate(DataValues dv, DataRecord[] recs)
        {
    		m_DataValuesBuilder.stopTasks();
        }
    }	

	/**
     ** A task that calculates a block of UI cells, one value for every
     ** combination of its rows, columns and measures.
     */
    public static class BlockTask implements Task
    {
    	private TreeNode[] m_Rows, m_Columns;
    	private Measure[] m_Measures;
    	
    	public BlockTask(final TreeNode[] row, final TreeNode[] col, Measure[] m)
		{
			m_Rows = row;
			m_Columns = col;
			m_Measures = m;
		}
    	
		/**
		 * Fills every row x column x measure cell. For example, 3 rows, 4 columns and 2 measures
		 * give 24 putValue calls.
		 */
		public void calculate(DataValues dv, DataRecord[] recs)
		{
			for (int y=0; y<m_Rows.length; y++)
			{
				for (int x=0; x<m_Columns.length; x++)
				{
					for (int m = 0; m<m_Measures.length; m++)
					{
						Function fn = m_Measures[m].getFunction();
						Index rowIndex = m_Rows[y].getTreeIndex();
						Index colIndex = m_Columns[x].getTreeIndex();
						Index idx = rowIndex.intersection(colIndex);
										
						// The range comes from the parent row's records within this column. A root
						// row has no parent, so every record forms its range.
						if (fn instanceof NestedFunction)
						{
							TreeNode parent = m_Rows[y].getParent();
							Index parentSet;
								
							if (parent != null)
							{
								Index parentIndex = parent.getTreeIndex();
								parentSet = parentIndex.intersection(colIndex);
							}
							else
								parentSet = new AllDataSet(recs.length);
								
							Object[] obj = parentSet.collect(recs, m_Measures[m].getIndex());
							NestedFunction nestedFn = (NestedFunction)fn;
							nestedFn.setRange(obj);
						}
							
						idx.apply(fn, recs, m_Measures[m].getIndex());
						dv.putValue(m_Rows[y], m_Columns[x], m_Measures[m], fn.getResult());
							
						// Reset only after getResult, so the next cell does not take over state
						// from this one.
						fn.reset();
					}
				}
			}
		}
    }
    
    /**
     ** A simple task prepared using this class calculates a value 
     ** based on a single measure for a cell table using multiple parameters.
     */
    public static class SimpleTask implements Task
    {
        private TreeNode m_Row, m_Column;
        private Measure m_Measure;

        public SimpleTask(final TreeNode row, final TreeNode col, Measure m)
        {
            m_Row = row;
        	m_Column = col;
            m_Measure = m;
        }

        public void calculate(DataValues dv, DataRecord[] recs)
        {
        	Index colIndex = m_Column.getTreeIndex();
            Function fn = m_Measure.getFunction();
            
            /*
             ** The range of a NestedFunction is set before apply is called.
             */
            if (fn instanceof NestedFunction)
            {
                TreeNode parent = m_Row.getParent();
                Index parentSet;
                
                if (parent != null)
                {
                	Index parentIndex = parent.getTreeIndex();
                    parentSet = parentIndex.intersection(colIndex);
                }
                else
                    parentSet = new AllDataSet(recs.length);
                
                Object[] obj = parentSet.collect(recs, m_Measure.getIndex());
                NestedFunction nestedFn = (NestedFunction)fn;
                nestedFn.setRange(obj);
            }
            
            Index rowIndex = m_Row.getTreeIndex();
            Index idx = rowIndex.intersection(colIndex);
            idx.apply(fn, recs, m_Measure.getIndex());
            // Reads the result before the reset below clears the function's state.
            dv.putValue(m_Row, m_Column, m_Measure, fn.getResult());
            
            fn.reset();
        }
    }
    
    /**
     * Adds a task 
     * @param task
     */
    public synchronized void addTask(Task task)
    {
        // FIFO order. notify is enough because this thread is the only consumer waiting on this
        // monitor.
        m_Queue.addLast(task);
        notify();
    }

    /**
     * Waits until a task is queued, then removes and returns it.
     */
    public synchronized Task getTask()throws InterruptedException
    {
        // A loop rather than an if, so a spurious wakeup cannot reach removeFirst on an empty
        // queue.
        while (m_Queue.isEmpty())
        {
        	wait();
        }
            
        return m_Queue.removeFirst();
    }

    private LinkedList<Task> m_Queue = new LinkedList<Task>();
    
    private final static Logger m_Log = Logger.getLogger(DataValuesBuilder.class);
}
