/*
 * Sends end messages to IM objects whose ID prefix differs from this IM server's own unique ID,
 * and is called from the server timer. The constructor reads the stop interval, the IM server name
 * and the layout location, and loads the three end-message layouts. stopStalled does nothing until
 * the stop interval has passed since its last run. It then lists the multicast IDs, fetches the
 * server's own ID, and sends the matching end message to each foreign ID, logging the counts.
 */
package cl.pelnorex.imcloser;

import cl.netswitch.lib.layout.LayoutLoader;
import cl.netswitch.lib.layout.LayoutMessage;
import cl.netswitch.lib.message.Message;

import java.net.URI;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StalledObjectCloser {
	private final LayoutMessage adminMessage;
	private final LayoutMessage sessionMessage;
	private final LayoutMessage serviceMessage;
	private final ServerApp server;
	private final long stopIntervalMillis;
	private final String uniqueIdService;

	private long lastRunMillis;

	StalledObjectCloser(ServerApp server) throws Exception {
		this.server = server;

		String text;
		if ((text = server.getProperty("imcloser.stop.interval.mins")) == null || text.isEmpty())
			text = "10";
		// Minutes become milliseconds; for example, 10 gives 600000. Negative values clamp to 0,
		// which disables stopStalled.
		this.stopIntervalMillis = Math.max(Long.parseLong(text) * 60000L, 0L);
		this.lastRunMillis = 0;
		if ((text = server.getProperty("imcloser.imserver.name")) == null || text.isEmpty())
			text = "HUB:IMSER";
		// For example, hub:imser becomes HUB:IMSER.GetUniqueId.
		this.uniqueIdService = text.toUpperCase() + ".GetUniqueId";

		if ((text = server.getProperty("imcloser.layouts.url")) == null || text.isEmpty())
			text = "file:///" + Paths.get("../../layouts/-.asp").toAbsolutePath().normalize().toString().replace("-.asp", "*.asp");
		LayoutLoader loader = new LayoutLoader(new URI(text));

		this.adminMessage = new LayoutMessage(loader.getLayout("IMA_ENDADMIN"));
		this.sessionMessage = new LayoutMessage(loader.getLayout("IMC_ENDSESSION"));
		this.serviceMessage = new LayoutMessage(loader.getLayout("IMS_ENDSERVICE"));
	}

	final void stopStalled() throws Exception {
		if (stopIntervalMillis <= 0)
			return;
		long now = System.currentTimeMillis();
		// lastRunMillis starts at 0, so the first call always runs. With a 10-minute interval and
		// a 60-second timer, it acts on about every tenth tick.
		if ((now - lastRunMillis) < stopIntervalMillis)
			return;
		// The time is recorded before the requests, so a failed run still waits a full interval
		// before it retries.
		lastRunMillis = now;

		Message reply;
		if ((reply = server.sendRequest("NETSWITCH.MCAST_LIST", "^([0-9A-Z]{3})(A|C|S)([0-9A-Z]{6})$")).getStatus() != 0) {
			server.severe(reply.getText());
			return;
		}
		String text;
		if ((text = reply.getText()) == null || text.isEmpty())
			return;

		if ((reply = server.sendRequest(uniqueIdService, null)).getStatus() != 0) {
			server.severe(reply.getText());
			return;
		}
		String selfId;
		// selfId is compared with the three-character prefix of each ID; an empty reply closes
		// nothing.
		if ((selfId = reply.getText()) == null || selfId.isEmpty())
			return;

		int admins, services, sessions;
		admins = services = sessions = 0;
		Matcher matcher;
		for (String id : text.split("\t")) {
			if ((matcher = OBJECT_ID_PATTERN.matcher(id)).matches()) {
				if (!matcher.group(1).equals(selfId)) {
					switch (matcher.group(2).charAt(0)) {
					case 'A':
						adminMessage.setString("ADMINID", id);
						server.sendMulticast(id, adminMessage);
						admins++;
						break;
					case 'C':
						sessionMessage.setString("SESSIONID", id);
						server.sendMulticast(id, sessionMessage);
						sessions++;
						break;
					case 'S':
						serviceMessage.setString("SERVICEID", id);
						server.sendMulticast(id, serviceMessage);
						services++;
						break;
					default:
						server.warning("Invalid IM object ID=[%s]", id);
					}
				}
			}
		}
		// A log entry is written only when at least one message was sent.
		if (admins > 0 || services > 0 || sessions > 0)
			server.info("Stopped admins=%d services=%d sessions=%d", admins, services, sessions);
	}

	private static final Pattern OBJECT_ID_PATTERN = Pattern.compile("^([0-9A-Z]{3})(A|C|S)([0-9A-Z]{6})$");
}
