/*
 * Server channel that builds a StalledObjectCloser on initialization, then calls it on every timer
 * tick, logging any failure instead of letting it escape.
 */
package cl.pelnorex.imcloser;

import cl.netswitch.lib.server.ServerChannel;

public final class ServerApp extends ServerChannel {
	private StalledObjectCloser closer;

	@Override
	protected final void handleInitialize() throws Exception {
		closer = new StalledObjectCloser(this);
		int interval = Integer.parseInt(getProperty("imcloser.timer.interval.secs", "60"));
		// The interval is at least 60 seconds, so a setting of 30 still gives 60000 ms.
		startTimer(Math.max(interval, 60) * 1000);
	}

	@Override
	public final void handleTimer() throws Exception {
		try {
			closer.stopStalled();
		} catch (Throwable e) {
			severe(e, "Error stopping stalled IM objects");
		}
	}

}
