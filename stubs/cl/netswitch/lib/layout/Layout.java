// Stand-in for the netswitch library's message layout: named fixed-width fields, one after another.
package cl.netswitch.lib.layout;

import java.util.HashMap;
import java.util.Map;

public class Layout {
	final Map<String, int[]> fields = new HashMap<>();
	final StringBuilder defaults = new StringBuilder();
	private String name;
	private String key;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addField(FieldType type, String name, int length, int decimals, String defaultValue) {
		fields.put(name, new int[] {defaults.length(), length});
		defaults.append(fit(defaultValue, length));
	}

	/** The key is an opaque layout identifier, kept as it is. */
	public void complete(String key) {
		this.key = key;
	}

	static String fit(String value, int length) {
		return String.format("%-" + length + "." + length + "s", value);
	}
}
