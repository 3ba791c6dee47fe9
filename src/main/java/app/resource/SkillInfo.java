package app.resource;

/**
 * A task: state 0 is new, 1 taken, 2 done and 3 given up; kind 0 tells the player of changes.
 */
public final class SkillInfo {
	public int id;

	public int kind;

	public String name;

	public String title;

	public int state;

	public SkillInfo(int id, int kind, String name, String title) {
		this.id = id;
		this.kind = kind;
		this.name = name;
		this.title = title;
	}
}
