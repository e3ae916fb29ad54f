// Stand-in for the netswitch library's reply message: a status (0 is success) and a text.
package cl.netswitch.lib.message;

public class Message {
	private final int status;
	private final String text;

	public Message(int status, String text) {
		this.status = status;
		this.text = text;
	}

	public int getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}
}
