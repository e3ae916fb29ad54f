// Stand-in for the netswitch library's layout loader. The URI holds '*' where the layout's name goes;
// the file has the layout's key on its first line, then one line a field: TYPE NAME LENGTH DECIMALS.
package cl.netswitch.lib.layout;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class LayoutLoader {
	private final URI uri;

	public LayoutLoader(URI uri) {
		this.uri = uri;
	}

	public Layout getLayout(String name) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(uri.getSchemeSpecificPart().replace("*", name)));
		Layout layout = new Layout();
		layout.setName(name);
		for (String line : lines.subList(1, lines.size())) {
			String[] field = line.trim().split(" +");
			layout.addField(FieldType.valueOf(field[0]), field[1], Integer.parseInt(field[2]), Integer.parseInt(field[3]), "");
		}
		layout.complete(lines.get(0).trim());
		return layout;
	}
}
