// Stand-in for the netswitch library's layout message: a fixed-width record of its layout's fields.
package cl.netswitch.lib.layout;

public class LayoutMessage {
	private final Layout layout;
	private final StringBuilder record;

	public LayoutMessage(Layout layout) {
		this.layout = layout;
		this.record = new StringBuilder(layout.defaults);
	}

	public Layout getLayout() {
		return layout;
	}

	public void setString(String field, String value) {
		int[] place = layout.fields.get(field);
		record.replace(place[0], place[0] + place[1], Layout.fit(value, place[1]));
	}

	@Override
	public String toString() {
		return record.toString();
	}
}
