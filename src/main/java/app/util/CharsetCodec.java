/*
 * Adapts a charset name to commons-compress's ZipEncoding, converting between bytes and strings
 * with that charset or, when name is null, the platform default. The type field only changes what
 * toString returns.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import work.impl.MiscUtils;

import org.apache.commons.compress.archivers.zip.ZipEncoding;

public final class CharsetCodec implements ZipEncoding {
	public final int type;
	// A null name means the platform default charset.
	public String name;

	public CharsetCodec(int i) {
		type = i;
		if (i == 2) {
			name = null;
		} else {
			name = null;
		}
	}


	@Override
	public final String decode(byte[] bytes) throws UnsupportedEncodingException {
		switch (type) {
			default:
				String str = name;
				// A non-null name that the runtime does not support makes new String throw
				// UnsupportedEncodingException.
				return str == null ? new String(bytes) : new String(bytes, str);
		}
	}


	@Override
	public final ByteBuffer encode(String str) throws UnsupportedEncodingException {
		switch (type) {
			default:
				String charsetName = name;
				return charsetName == null ? ByteBuffer.wrap(str.getBytes()) : ByteBuffer.wrap(str.getBytes(charsetName));
		}
	}


	@Override
	public final boolean canEncode(String str) {
		switch (type) {
			default:
				// Every string is reported encodable; getBytes replaces unmappable characters
				// rather than failing.
				return true;
		}
	}


	@Override
	public final String toString() {
		switch (type) {
			case 0:
				return MiscUtils.appendStrings(new StringBuilder("Package: "), name, "\nVersion: 0.5.4.0 (2787)");
			default:
				return super.toString();
		}
	}


	public CharsetCodec(String str, int i) {
		type = i;
		name = str;
	}
}
