/*
 * Base for actions that keep a cancel flag and pass progress values on to an optional listener,
 * set through the constructor or setDoActionProgress; onProgress forwards a value only when a
 * listener is present.
 */
package com.zenratec.util.asyncTask;

public abstract class DoActionImpl<Params, Progress, Result> implements DoAction<Params, Result>{
	private DoActionProgress<Progress> mDoActionProgress;
	private boolean cancel;
	/**
	 * Leaves the listener null, so progress is dropped until setDoActionProgress is called.
	 */
	public DoActionImpl() {
		
	}
	
	public DoActionImpl(DoActionProgress<Progress> doActionProgress) {
		mDoActionProgress=doActionProgress;
		cancel = false;
	}

	public void setDoActionProgress(DoActionProgress<Progress> doActionProgress) {
		mDoActionProgress=doActionProgress;
	}

	@Override
	public void cancel(boolean state){
		cancel=state;
	}
	
	@Override
	public boolean isCancelled() {
		return cancel;
	}
	
	/**
	 * Override this method to receive progress
	 * @param progress the progress value
	 */
	public void onProgress(Progress progress) {
		if (mDoActionProgress != null) {
			mDoActionProgress.onProgress(progress);
		}
	}
}
