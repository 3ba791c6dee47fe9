package app.resource;

/**
 * A role definition: its name, its sprite file and its head sprite ("" for none).
 */
public final class SaveRecord {
	public String name;

	public String path;

	public String type;

	public SaveRecord(String name, String path, String type) {
		this.name = name;
		this.path = path;
		this.type = type;
	}
}
