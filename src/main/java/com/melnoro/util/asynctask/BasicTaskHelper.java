/*
 * Base for the blocking work AsyncTaskHandler runs: doTask runs off the UI thread, and getResult
 * returns the reply afterward.
 */
package com.melnoro.util.asynctask;

import android.content.Context;

public abstract class BasicTaskHelper {
	
	protected Context context = null;
	
	public BasicTaskHelper(Context context){
		this.context = context;
	}

	public abstract Boolean doTask(Object... parma);

	public abstract Object getResult();
	
	public abstract void cancel();

}
