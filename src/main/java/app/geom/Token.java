/*
 * An empty final class that carries no state and has only a public no-argument constructor.
 */
package app.geom;

public final class Token {
	public Token() {
	}
}
