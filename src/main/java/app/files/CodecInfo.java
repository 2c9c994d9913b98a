/*
 * Holds a codec description made of a profile, a level and a codec object whose type depends on
 * the constructor: a string, a byte array, an object array or an InputStream. parse reads a codec
 * record from a ParsableByteArray and builds an RFC 6381 style codec string from its type and
 * level. It returns null for any type other than 4, 5, 7, 8 or 9.
 */
package app.files;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.InputStream;

public final class CodecInfo {
    public int profile;
    public int level;
    public Object codec;
    public static CodecInfo parse(ParsableByteArray data) {
        data.skipBytes(2);
        int codecByte = data.readUnsignedByte();
        int codecType = codecByte >> 1;
        int levelByte = data.readUnsignedByte();
        // Level has 6 bits: the low bit of codecByte on top, then the upper 5 bits of levelByte.
        // Example: codecByte 0x11 and levelByte 0x30 give type 8, level 32|6 = 38, and
        // "hev1.08.38".
        int level = ((codecByte & 1) << 5) | ((levelByte >> 3) & 31);

        String codecName;
        if (codecType == 4 || codecType == 5 || codecType == 7) {
            codecName = "dvhe";
        } else if (codecType == 8) {
            codecName = "hev1";
        } else if (codecType == 9) {
            codecName = "avc3";
        } else {
            // Unknown codec type.
            return null;
        }
        // Only single-digit types reach this line, so ".0" always gives two digits. The level is
        // padded the same way, so type 9 with level 5 gives "avc3.09.05".
        codecName += ".0" + codecType + (level < 10 ? ".0" : ".") + level;
        return new CodecInfo(codecType, level, codecName);
    }
    public CodecInfo(int profile) {
        // Only profiles from 1 through 256 are accepted, and both ends are inclusive.
        if (profile < 1 || profile > 256) {
            throw new IllegalArgumentException();
        }
        this.profile = profile;
        this.level = 0;
        this.codec = new byte[0x100];
    }
    public CodecInfo() {
        this.profile = 0;
        this.level = 0;
        this.codec = new Object[0x10];
    }
    public CodecInfo(InputStream codec) {
        this.profile = 0;
        this.level = 0;
        this.codec = codec;
        this.profile = 0x80000;
        // A mark is set only when the stream supports it. Its read limit is the same 0x80000 that
        // was just stored in profile.
        if (((InputStream) this.codec).markSupported()) {
            ((InputStream) this.codec).mark(0x80000);
        }
    }
    public CodecInfo(int int0, int int1, String string) {
        this.profile = int0;
        this.level = int1;
        this.codec = string;
    }
}
