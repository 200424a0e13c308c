package com.veltalix.raltatia.library;

/**
 * A job run on a thread of its own. start() returns the task, so the caller can keep it and
 * cancel it later; the job looks at isCancelled() between its steps.
 */
public abstract class BackgroundTask implements Runnable {

	private volatile boolean cancelled = false;
	private Thread thread;

	public BackgroundTask start() {
		thread = new Thread(this, getClass().getSimpleName());
		thread.start();
		return this;
	}

	public void cancel() {
		cancelled = true;
		if (thread != null)
			thread.interrupt();
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
