// Stand-in for the netswitch library's client error.
package cl.netswitch.lib.client;

public class ClientException extends Exception {
	public ClientException(String message) {
		super(message);
	}
}
