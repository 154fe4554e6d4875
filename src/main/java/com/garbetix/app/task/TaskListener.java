/*
 * A listener with empty start and result hooks for subclasses, plus an active flag that deactivate
 * clears.
 */
package com.garbetix.app.task;

import android.os.Bundle;

public class TaskListener {

	private boolean active = false;

	public TaskListener(){
		active = true;
	}

	/**
	 * Empty by default, so subclasses override only the hooks they need.
	 */
	public void onStart(){};
	public void onResult(boolean success, Bundle data){};
	
	public void deactivate(){
		active = false;
	}
	
	public boolean isActive(){
		return active;
	}


}
