// Stand-in for the switch host's server channel: settings are system properties, the log is
// java.util.logging, and main does the host's part: it creates the named channel, connects it and
// initializes it. Usage: ServerChannel CLASSNAME, with -Dswitchuri, -Dusername and -Dpassword.
package cl.netswitch.lib.server;

import cl.netswitch.lib.client.ClientChannel;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServerChannel extends ClientChannel {
	private final Logger logger = Logger.getLogger(getClass().getName());

	protected abstract void handleInitialize() throws Exception;

	protected abstract void handleTimer() throws Exception;

	public String getProperty(String name) {
		return System.getProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	protected void startTimer(long millis) {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					handleTimer();
				} catch (Exception e) {
					severe(e, "Timer failed");
				}
			}
		}, millis, millis);
	}

	public void severe(Throwable e, String text) {
		logger.log(Level.SEVERE, text, e);
	}

	public void severe(String text) {
		logger.severe(text);
	}

	public void warning(String format, Object... args) {
		logger.warning(String.format(format, args));
	}

	public void info(String format, Object... args) {
		logger.info(String.format(format, args));
	}

	public static void main(String[] args) throws Exception {
		ServerChannel channel = (ServerChannel) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		channel.connect(args[0], System.getProperty("switchuri"), System.getProperty("username"), System.getProperty("password"));
		channel.handleInitialize();
	}
}
