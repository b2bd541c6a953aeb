/*
 * Gives runtime load figures (start time, current queued and rendering counts) and lets callers
 * read and set the queue and render limits and the settings for queue overflow notification.
 */
package com.alvator.report2.runtime;

public interface IRuntimeConfigurator
{
	public long getStartTime(); 
	public int getCurrentQueueCount();
	public int getCurrentRenderCount();
	
	public int getMaxQueueCount();
	public void setMaxQueueCount(int  count);
	
	public int getMaxRenderCount();
	public void setMaxRenderCount(int count);
	public void setNotifyMaxQueueCountExceeded(boolean notify);
	public boolean isNotifyMaxQueueCountExceeded();
	public void setNotifyThresholdQueueCountExceededPercentage(int percent);
	public int getNotifyThresholdQueueCountExceededPercentage();
}
