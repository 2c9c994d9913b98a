/*
 * Holds the state of one JTV parse. JtvParseState pairs a PdtReader over the title stream with an
 * NdxReader over the index stream. It also carries a thread checker and the start-time counters
 * that JtvProgramEmitter updates on each call to detect out-of-order programs.
 */
package by.rennelor.epg.jtv;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.ThreadAffinity;

public final class JtvParserRx {

  public static final Logger LOG = LoggerFactory.getLogger("JtvParserRx");

  /**
   * A state object of {@link JtvParser}.
   */
  public static final class JtvParseState {

    public final JtvParser.PdtReader pdtReader;
    public final JtvParser.NdxReader ndxReader;
    public final ThreadAffinity.ThreadChecker checker = new ThreadAffinity.ThreadChecker();

    // Do some validation of the result.
    public long lastStart = 0L;
    public int badStartCount = 0;

    public JtvParseState(InputStream ndxInput, InputStream pdtInput, String charsetName) {
      pdtReader = new JtvParser.PdtReader(pdtInput, charsetName);
      ndxReader = new JtvParser.NdxReader(ndxInput);
    }
  }
}
