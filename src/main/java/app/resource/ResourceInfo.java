/*
 * Holds the descriptive fields of one resource; the constructor sets only type, and toString
 * returns name.
 */
package app.resource;

public final class ResourceInfo {
	public int type;

	public String category;

	public String caption;

	public String name;

	public int index;

	public String path;

	public ResourceInfo(int type) {
		this.type = type;
	}

	@Override
	public final String toString() { return this.name; }
}
