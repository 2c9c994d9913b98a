package xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the start of a stream and tells whether it looks like XML: after an optional UTF-8 byte
 * order mark and whitespace, it starts with "&lt;?xml" or with a tag. Closing closes the stream.
 */
public final class XmlSniffer implements Closeable {

    public static final int SNIFF_LENGTH = 256;

    public final InputStream input;
    public final boolean isXml;

    public XmlSniffer(InputStream input) throws IOException {
        this.input = input;
        byte[] head = new byte[SNIFF_LENGTH];
        int length = 0;
        int read;
        while (length < head.length && (read = input.read(head, length, head.length - length)) != -1) {
            length += read;
        }
        int i = 0;
        if (length >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            i = 3;
        }
        while (i < length && Character.isWhitespace((char) (head[i] & 0xff))) {
            i++;
        }
        String start = new String(head, i, length - i, "ISO-8859-1");
        isXml = start.startsWith("<?xml")
                || (start.length() > 1 && start.charAt(0) == '<' && Character.isLetter(start.charAt(1)));
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
