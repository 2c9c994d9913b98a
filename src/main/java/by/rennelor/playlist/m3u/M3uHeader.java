/*
 * Header element type whose builder adds nothing beyond the shared attribute fields.
 */
package by.rennelor.playlist.m3u;

@SuppressWarnings("MethodDoesntCallSuperMethod")
public abstract class M3uHeader extends M3uElement {

    public static final class HeaderBuilder extends Builder<HeaderBuilder> { }
}
