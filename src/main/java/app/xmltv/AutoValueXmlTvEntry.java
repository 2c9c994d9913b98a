/*
 * Immutable XmlTvEntry pairing one channel with one program. Either field may be null, and
 * equality and hashing handle null on either side consistently.
 */
package app.xmltv;

import by.rennelor.epg.xmltv.XmlTvProgram;

public final class AutoValueXmlTvEntry extends XmlTvEntry {
  public final XmlTvChannel channel;
  public final XmlTvProgram program;

  public AutoValueXmlTvEntry(
      XmlTvChannel channel,
      XmlTvProgram program) {
    this.channel = channel;
    this.program = program;
  }

  @Override
  public XmlTvChannel channel() {
    return channel;
  }

  @Override
  public XmlTvProgram program() {
    return program;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof XmlTvEntry) {
      XmlTvEntry that = (XmlTvEntry) o;
      // Each field uses the null-safe pattern: two nulls match, and a null against a non-null does
      // not.
      return ((this.channel == null) ? (that.channel() == null) : this.channel.equals(that.channel()))
           && ((this.program == null) ? (that.program() == null) : this.program.equals(that.program()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Null fields add 0 to the hash, keeping it consistent with the null-safe comparisons in
    // equals.
    h$ ^= (channel == null) ? 0 : this.channel.hashCode();
    h$ *= 1000003;
    h$ ^= (program == null) ? 0 : this.program.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "XmlTvEntry{"
        + "channel=" + channel + ", "
        + "program=" + program
        + "}";
  }

}
