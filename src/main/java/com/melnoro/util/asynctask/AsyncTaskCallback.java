/*
 * Events AsyncTaskHandler reports for a task's start, result, failure and cancellation.
 */
package com.melnoro.util.asynctask;

public interface AsyncTaskCallback {
	
	public void OnTaskBegin();
	
	public void OnTaskComplete(Object result);
	
	public void OnTaskFailed();	
	
	public void OnTaskCancle();
	
}
