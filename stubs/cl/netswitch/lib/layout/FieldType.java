// Stand-in for the netswitch library's field types.
package cl.netswitch.lib.layout;

public enum FieldType {
	TEXT
}
