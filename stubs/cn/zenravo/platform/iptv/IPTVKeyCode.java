package cn.zenravo.platform.iptv;

/**
 * Stand-in for the IPTV platform SDK's key code interface, which is served nowhere. GameCanvas
 * implements it but uses none of its members, so it is left empty.
 */
public interface IPTVKeyCode {
}
