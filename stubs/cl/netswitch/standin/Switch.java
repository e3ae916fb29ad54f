// Stand-in for the message switch and the IM server behind it, serving ClientChannel's line protocol
// on localhost. Usage: Switch PORT USERNAME PASSWORD IMSERVER UNIQUEID OBJECTID... (PORT 0: any free port)
package cl.netswitch.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Switch {
	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Listening on port " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, args)).start();
		}
	}

	private static void serve(Socket socket, String[] args) {
		try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			boolean loggedIn = false;
			for (String line; (line = in.readLine()) != null;) {
				String[] field = line.split("\t", 4);
				if (field[0].equals("LOGIN")) {
					loggedIn = field[2].equals(args[1]) && field[3].equals(args[2]);
					out.println(loggedIn ? "0\tWelcome " + field[1] : "1\tLogin refused for " + field[2]);
				} else if (!loggedIn) {
					out.println("1\tNot logged in");
				} else if (field[0].equals("MULTICAST")) {
					System.out.printf("%s %s [%s]%n", field[1], field[2], field[3]);
					out.println("0\tDelivered");
				} else if (field[1].equals("NETSWITCH.MCAST_LIST")) {
					Predicate<String> matches = Pattern.compile(field[2]).asPredicate();
					out.println("0\t" + Arrays.stream(args, 5, args.length).filter(matches).collect(Collectors.joining("\t")));
				} else if (field[1].equalsIgnoreCase(args[3] + ".GetUniqueId")) {
					out.println("0\t" + args[4]);
				} else {
					out.println("2\tUnknown service " + field[1]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
