/*
 * Converts a channel's stream settings to and from one FlatBuffers blob stored in the
 * internal_provider_data column. The blob's root table holds three fields in order: a required
 * details table (src, user agent, referrer), an optional catchup table (type, days, source) and an
 * optional drm table (type, url). fromCursor reads the column at the ByteBufferList's next index
 * and rebuilds a PosterValue. writeToValues builds the same layout from the abstract getters, so
 * both sides must keep these field indices in step. toString prints only the non-null parts and
 * passes src through UriMasker.
 */
package app.tvcontent;

import android.content.ContentValues;
import android.database.Cursor;

import app.tvplayer.ByteBufferList;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import fileaccess.UriMasker;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import schema.StreamInfoTable;
import schema.StreamOptionTable;
import tables.Table;
import com.google.flatbuffers.FlatBufferBuilder;
import checks.Assertions;

public abstract class ChannelInternalData {

  public static final String[] COLUMNS = new String[] {
      "internal_provider_data"
  };

  public abstract String getSrc();

  public abstract String getHttpUserAgent();
  public abstract String getHttpReferrer();
  public abstract Catchup getCatchup();
  public abstract Artwork getDrm();

  @Override
  public final String toString() {
    String httpUserAgent = getHttpUserAgent();
    String httpReferrer = getHttpReferrer();
    Catchup catchup = getCatchup();
    Artwork drm = getDrm();

    return new StringBuilder()
        .append("ChannelInternalData{")
        .append("src=").append(UriMasker.maskUriString(getSrc())).append(", ")
        .append(httpUserAgent == null ? "" : "httpUserAgent=" + httpUserAgent + ", ")
        .append(httpReferrer == null ? "" : "httpReferrer=" + httpReferrer + ", ")
        .append(catchup == null ? "" : "catchup=" + catchup + ", ")
        .append(drm == null ? "" : "drm=" + drm)
        .append("}")
        .toString();
  }

  public static PosterValue fromCursor(Cursor cursor, ByteBufferList input) {
    String src = null;
    String httpUserAgent;
    String httpReferrer;
    DimensionsValue catchup;
    StreamScheme drm;

    int columnIndex = input.nextIndex();
    byte[] byteArray;

    // A null or zero-length blob takes the else branch and leaves src null, so the src check after
    // the branch throws. Every channel row therefore needs a blob that carries a src.
    if (!cursor.isNull(columnIndex) && (byteArray = cursor.getBlob(columnIndex)).length > 0) {
      ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);

      // root table of the serialized stream info
      Table streamInfo = new StreamInfoTable();
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      // The first four bytes hold the root table's offset from the buffer position, read
      // little-endian as FlatBuffers requires.
      int rootOffset = byteBuffer.getInt(byteBuffer.position());
      streamInfo.__reset(byteBuffer.position() + rootOffset, byteBuffer);

      Table streamDetails = new StreamInfoTable();
      // FlatBuffers vtable slots sit at 4 + 2 × field index, so offsets 4, 6 and 8 read fields 0,
      // 1 and 2, matching the addOffset indices in writeToValues.
      int detailsField = streamInfo.__offset(4);
      if (detailsField != 0) {
        // __indirect follows the offset stored in the field to the nested details table in the
        // same buffer.
        streamDetails.__reset(streamInfo.__indirect(detailsField + streamInfo.bb_pos), (ByteBuffer) streamInfo.bb);
      } else {
        streamDetails = null;
      }
      if (streamDetails == null) {
        throw new NullPointerException("Stream info is missing from internal data");
      }

      int srcField = streamDetails.__offset(4);
      String streamSrc;
      if (srcField != 0) {
        streamSrc = streamDetails.__string(srcField + streamDetails.bb_pos);
      } else {
        streamSrc = null;
      }
      Assertions.checkNotNull(streamSrc);
      if (streamSrc == null) {
        throw new NullPointerException("Null src");
      }

      int userAgentField = streamDetails.__offset(6);
      httpUserAgent = userAgentField != 0 ? streamDetails.__string(userAgentField + streamDetails.bb_pos) : null;
      int referrerField = streamDetails.__offset(8);
      httpReferrer = referrerField != 0 ? streamDetails.__string(referrerField + streamDetails.bb_pos) : null;

      StreamOptionTable channelExtra = new StreamOptionTable(0);
      int catchupField = streamInfo.__offset(6);
      if (catchupField != 0) {
        channelExtra.assign(streamInfo.__indirect(catchupField + streamInfo.bb_pos), (ByteBuffer) streamInfo.bb);
      } else {
        channelExtra = null;
      }

      if (channelExtra == null) {
        catchup = null;
      } else {
        // touches Catchup so its static state is initialized
        ImmutableMap catchupTypes = Catchup.TYPE_ALIASES;
        int daysField = channelExtra.__offset(6);
        int days;
        if (daysField != 0) {
          // An absent days field reads as -1, the value the writer leaves out, so -1 survives a
          // round trip. The check below admits only -1 or a positive count.
          days = ((ByteBuffer) channelExtra.bb).getInt(daysField + channelExtra.bb_pos);
        } else {
          days = -1;
        }
        Assertions.checkArgument(days > 0 || days == -1);
        int typeField = channelExtra.__offset(4);
        int sourceField = channelExtra.__offset(8);
        // An absent type reads as 0, matching the writer's default of 0, which addInt leaves out
        // of the buffer.
        catchup = new DimensionsValue(
            typeField != 0 ? ((ByteBuffer) channelExtra.bb).getInt(typeField + channelExtra.bb_pos) : 0,
            days,
            sourceField != 0 ? channelExtra.__string(sourceField + channelExtra.bb_pos) : null);
      }

      StreamOptionTable drm2 = new StreamOptionTable(1);
      int drmField = streamInfo.__offset(8);
      if (drmField != 0) {
        drm2.assign(streamInfo.__indirect(drmField + streamInfo.bb_pos), (ByteBuffer) streamInfo.bb);
      } else {
        drm2 = null;
      }

      if (drm2 == null) {
        drm = null;
      } else {
        int schemeType = 0;
        int typeField = drm2.__offset(4);
        if (typeField != 0) {
          schemeType = ((ByteBuffer) drm2.bb).getInt(typeField + drm2.bb_pos);
        }
        byte setProperties = (byte) 1;
        String drmUrl = null;
        int urlField = drm2.__offset(6);
        if (urlField != 0) {
          drmUrl = drm2.__string(urlField + drm2.bb_pos);
        }
        if (setProperties != 1) {
          throw new IllegalStateException("Missing required properties: scheme");
        }
        // The drm value is built from the scheme type (0 when absent) and the url (null when
        // absent).
        drm = new StreamScheme(schemeType, drmUrl);
      }

      src = streamSrc;
    } else {
      httpUserAgent = null;
      httpReferrer = null;
      catchup = null;
      drm = null;
    }

    // src is null here only when the blob was null or empty; a blob that is present but has no src
    // throws NullPointerException earlier.
    if (src == null) {
      throw new IllegalStateException("Missing required properties: src");
    }

    PosterValue ret = new PosterValue(
        src,
        httpUserAgent,
        httpReferrer,
        catchup,
        drm);

    return ret;
  }

  public final void writeToValues(ContentValues values) {
    FlatBufferBuilder builder = new FlatBufferBuilder();

    // All strings are created before startTable, because FlatBufferBuilder does not allow building
    // a string while a table is open.
    int src = builder.createString(getSrc());

    String httpUserAgentStr = getHttpUserAgent();
    // Integer.MIN_VALUE marks a string that was not created, so its field is left out of the
    // table.
    int httpUserAgent = Integer.MIN_VALUE;
    if (httpUserAgentStr != null) {
      httpUserAgent = builder.createString(httpUserAgentStr);
    }

    String httpReferrerStr = getHttpReferrer();
    int httpReferrerStr2 = Integer.MIN_VALUE;
    if (httpReferrerStr != null) {
      httpReferrerStr2 = builder.createString(httpReferrerStr);
    }

    builder.startTable(3);
    builder.addOffset(0, src, 0);
    if (httpUserAgent != Integer.MIN_VALUE) {
      builder.addOffset(1, httpUserAgent, 0);
    }
    if (httpReferrerStr2 != Integer.MIN_VALUE) {
      builder.addOffset(2, httpReferrerStr2, 0);
    }
    int streamDetails = builder.endTable();
    // required fails when slot 4, the src field, is absent from the finished details table.
    builder.required(streamDetails, 4);

    int catchupOffset;

    Catchup catchup = getCatchup();
    if (catchup != null) {
      String catchupSource = catchup.getSource();
      int catchupStrOffset = Integer.MIN_VALUE;
      // Null and empty sources are both left out, so an empty source reads back as null.
      if (!Strings.isNullOrEmpty(catchupSource)) {
        catchupStrOffset = builder.createString(catchupSource);
      }

      builder.startTable(3);
      builder.addInt(0, catchup.getType(), 0);
      int catchupDays = catchup.getDays();
      if (catchupDays != -1) {
        // Passing -1 as the default matches the reader, which treats an absent days field as -1.
        builder.addInt(1, catchupDays, -1);
      }
      if (catchupStrOffset != Integer.MIN_VALUE) {
        builder.addOffset(2, catchupStrOffset, 0);
      }

      catchupOffset = builder.endTable();
    } else {
      catchupOffset = Integer.MIN_VALUE;
    }

    int drmOffset;

    Artwork drm = getDrm();
    if (drm != null) {
      String drmUrl = drm.getUrl();
      int drmUrlOffset = Integer.MIN_VALUE;
      // As with the catchup source, an empty url is dropped and reads back as null.
      if (!Strings.isNullOrEmpty(drmUrl)) {
        drmUrlOffset = builder.createString(drmUrl);
      }

      builder.startTable(2);
      builder.addInt(0, drm.getType(), 0);
      if (drmUrlOffset != Integer.MIN_VALUE) {
        builder.addOffset(1, drmUrlOffset, 0);
      }

      drmOffset = builder.endTable();
    } else {
      drmOffset = Integer.MIN_VALUE;
    }

    // The outer table is started only after every child table has ended, so no tables are nested
    // while building.
    builder.startTable(3);
    builder.addOffset(0, streamDetails, 0);
    if (catchupOffset != Integer.MIN_VALUE) {
      builder.addOffset(1, catchupOffset, 0);
    }
    if (drmOffset != Integer.MIN_VALUE) {
      builder.addOffset(2, drmOffset, 0);
    }
    int streamInfo = builder.endTable();
    builder.required(streamInfo, 4);
    // finish writes the root offset that fromCursor reads first.
    builder.finish(streamInfo);

    // Only the bytes from the buffer's position to its limit are copied. The stored blob
    // therefore holds just the finished serialized data. dataBuffer() fails unless finish() ran.
    ByteBuffer byteBuffer = builder.dataBuffer();
    byte[] array = new byte[byteBuffer.remaining()];
    byteBuffer.get(array);

    values.put("internal_provider_data", array);
  }
}
