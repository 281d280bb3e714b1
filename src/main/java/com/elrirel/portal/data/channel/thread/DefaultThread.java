package com.elrirel.portal.data.channel.thread;

import com.elrirel.portal.data.channel.DataThread;

public abstract class DefaultThread extends Thread implements DataThread {
    private volatile Boolean cancel = false;

    @Override
    public void cancel() {
	// Cancelling sets the flag and interrupts the thread. run() has to react to the interrupt itself.
	cancel = true;
	super.interrupt();
    }

    @Override
    public Boolean isCancel() {
	return this.cancel;
    }

    public abstract void run();

}
