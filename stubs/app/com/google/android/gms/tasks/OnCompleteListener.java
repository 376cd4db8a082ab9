/*
 * Stand-in for Play services' OnCompleteListener (Play services is not on this host): called
 * by Task on the main looper once the task has finished.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
