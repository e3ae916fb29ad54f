/*
 * Command-line tool that connects to a switch using the name, URI, username and password given as
 * system properties, then asks for the multicast IDs matching a three-character prefix, a type
 * letter A, C or S, and six more characters, and prints each one by type. With the action property
 * set to stop it also sends an end message, built from a layout defined in code, to each listed
 * ID. IDs whose first three characters equal the keep property are left alone. Any failure prints
 * the stack trace and exits with status 1.
 */
package cl.pelnorex.imcloser;

import cl.netswitch.lib.client.ClientChannel;
import cl.netswitch.lib.client.ClientException;
import cl.netswitch.lib.layout.FieldType;
import cl.netswitch.lib.layout.Layout;
import cl.netswitch.lib.layout.LayoutMessage;
import cl.netswitch.lib.message.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Main {
	private Main() {}

	public static void main(String[] args) {
		try {
			String clientName = System.getProperty("name", "IMCLOSER");
			String serverUrl;
			// Missing and empty values are both rejected before any connection is opened.
			if ((serverUrl = System.getProperty("switchuri")) == null || serverUrl.isEmpty())
				throw new NullPointerException("Missing 'switchuri' parameter");
			String username;
			if ((username = System.getProperty("username")) == null || username.isEmpty())
				throw new NullPointerException("Missing 'username' parameter");
			String password;
			if ((password = System.getProperty("password")) == null || password.isEmpty())
				throw new NullPointerException("Missing 'password' parameter");

			try (ClientChannel client = new ClientChannel()) {
				client.connect(clientName, serverUrl, username, password);
				Message reply;
				// A non-zero status means the list request failed, and its reply text becomes the
				// error message.
				if ((reply = client.sendRequest("NETSWITCH.MCAST_LIST", "^([0-9A-Z]{3})(A|C|S)([0-9A-Z]{6})$")).getStatus() != 0)
					throw new ClientException(reply.getText());

				String text;
				// An empty list prints nothing, and the program ends normally.
				if ((text = reply.getText()) != null && !text.isEmpty()) {
					// Each of the three messages is built once and reused for every ID; its ID
					// field is overwritten before each send.
					Layout layout = new Layout();
					layout.setName("IMA_ENDADMIN");
					layout.addField(FieldType.TEXT, "ADMINID", 10, 0, "");
					layout.complete("Jh2dOvkUhf9aQ7cApYW+3R");
					LayoutMessage adminMessage = new LayoutMessage(layout);
					layout = new Layout();
					layout.setName("IMC_ENDSESSION");
					layout.addField(FieldType.TEXT, "SESSIONID", 10, 0, "");
					layout.addField(FieldType.TEXT, "MEMBERNAME", 15, 0, "");
					layout.complete("w1yKwN128hXG3SlIXYREuT");
					LayoutMessage sessionMessage = new LayoutMessage(layout);
					layout = new Layout();
					layout.setName("IMS_ENDSERVICE");
					layout.addField(FieldType.TEXT, "SERVICEID", 10, 0, "");
					layout.complete("QZtlJaDUnW+MJ97dTioQAk");
					LayoutMessage serviceMessage = new LayoutMessage(layout);
					// The comparison ignores case, so stop and STOP both send messages; the
					// default LIST only prints.
					boolean doStop = "STOP".equals(System.getProperty("action", "LIST").toUpperCase());
					// When keep is unset, the prefix is compared with null, which never matches,
					// so every ID is handled.
					String prefix = System.getProperty("keep");
					for (String id : text.split("\t")) {
						Matcher matcher;
						// Entries that do not match are skipped silently; for example, AB1C000123
						// splits into prefix AB1 and type C, a session.
						if ((matcher = ID_PATTERN.matcher(id)).matches()) {
							char objectType = matcher.group(2).charAt(0);
							if (!id.substring(0, 3).equals(prefix)) {
								switch (objectType) {
								case 'A':
									System.out.printf("Multicast Admin=[%s]%n", id);
									if (doStop) {
										adminMessage.setString("ADMINID", id);
										client.sendMulticast(id, adminMessage);
									}
									break;
								case 'C':
									System.out.printf("Multicast Session=[%s]%n", id);
									if (doStop) {
										sessionMessage.setString("SESSIONID", id);
										client.sendMulticast(id, sessionMessage);
									}
									break;
								case 'S':
									System.out.printf("Multicast Service=[%s]%n", id);
									if (doStop) {
										serviceMessage.setString("SERVICEID", id);
										client.sendMulticast(id, serviceMessage);
									}
									break;
								default:
									System.out.printf("Multicast Unknown=[%s]%n", id);
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Catching Throwable also covers the missing-property exceptions thrown above, so
			// these end with exit status 1 too.
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static final Pattern ID_PATTERN = Pattern.compile("^([0-9A-Z]{3})(A|C|S)([0-9A-Z]{6})$");

}
