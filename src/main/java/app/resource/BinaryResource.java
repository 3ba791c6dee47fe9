/*
 * Pairs an integer handle and a file name with a use count, which RefCounted's setValue writes and
 * getValue reads back.
 */
package app.resource;

import game.settings.RefCounted;

public final class BinaryResource implements RefCounted {
	public int handle;

	public String fileName;

	private int refCount;

	public BinaryResource(int handle, String fileName) {
		this.handle = handle;
		this.fileName = fileName;
	}

	@Override
	public final String toString() {
		// Joins the name and the count with an x, so a.bin used 3 times prints a.binx3.
		return this.fileName + "x" + this.refCount;
	}

	@Override
	public final void setValue(int count) {
		this.refCount = count;
	}

	public final int getValue() {
		return this.refCount;
	}
}
