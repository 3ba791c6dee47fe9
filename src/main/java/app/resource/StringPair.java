/*
 * A plain mutable pair of key and value strings, with no behaviour of its own.
 */
package app.resource;

public final class StringPair {
	public String key;

	public String value;
}
