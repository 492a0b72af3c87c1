/*
 * Holds two int id constants; as static final literals, they are inlined into callers at compile
 * time.
 */
package app.chat2;

public final class DimenIds {
    public static final int dimen1bf = 0x7f0701bf;
    public static final int dimen1d3 = 0x7f0701d3;
}
