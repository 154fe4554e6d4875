package com.garbetix.app.task;

/**
 * Typed result callback, a no-op unless overridden, used by the generic tasks.
 */
public class GeneralTaskListener<T> extends TaskListener {
	public void onResult(T result) {}
}
