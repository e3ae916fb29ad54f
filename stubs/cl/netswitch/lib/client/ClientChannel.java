// Stand-in for the netswitch library's client channel: one tab-separated line a request and one a
// reply ("status<TAB>text") over TCP, as cl.netswitch.standin.Switch serves them.
package cl.netswitch.lib.client;

import cl.netswitch.lib.layout.LayoutMessage;
import cl.netswitch.lib.message.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class ClientChannel implements AutoCloseable {
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

	public void connect(String name, String uri, String username, String password) throws Exception {
		URI address = new URI(uri);
		socket = new Socket(address.getHost(), address.getPort());
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		Message reply;
		if ((reply = call("LOGIN", name, username, password)).getStatus() != 0)
			throw new ClientException(reply.getText());
	}

	public Message sendRequest(String service, String text) throws IOException {
		return call("REQUEST", service, text == null ? "" : text);
	}

	public void sendMulticast(String id, LayoutMessage message) throws IOException {
		call("MULTICAST", id, message.getLayout().getName(), message.toString());
	}

	private synchronized Message call(String... fields) throws IOException {
		out.println(String.join("\t", fields));
		String[] reply = in.readLine().split("\t", 2);
		return new Message(Integer.parseInt(reply[0]), reply.length > 1 ? reply[1] : "");
	}

	@Override
	public void close() throws IOException {
		if (socket != null)
			socket.close();
	}
}
