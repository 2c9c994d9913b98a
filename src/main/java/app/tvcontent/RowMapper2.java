/*
 * Converts between content-provider rows and the app's value objects for channels, previews,
 * programs, recordings and bookmarks, as an RxJava Function whose apply switches on kind. Cursor
 * kinds fill a builder column by column, usually sharing one ByteBufferList among
 * Program.populateFromCursor, ChannelInternalData.fromCursor and the MiscUtils readers, so each
 * reader continues where the previous one stopped, and then build. Write kinds delegate to
 * toContentValues or MiscUtils.putVideoInfo, and Uri kinds turn a stored id into a TvContract Uri.
 * Kinds without a case, such as 5, reach the default branch, which treats the argument as a
 * RecordingBase.
 */
package app.tvcontent;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import app.media.TrackFormat;
import app.tvinput.tasks.DispatchingCallback;
import app.tvplayer.ByteBufferList;
import device.BuildFlags;
import io.reactivex.rxjava3.functions.Function;
import checks.Assertions;
import work.impl.MiscUtils;

/**
 * One RowMapper2 per conversion. kind picks a cursor-to-object read, an object-to-ContentValues
 * write or an update-Uri build. Kinds that share a body give identical results.
 */
public final class RowMapper2
    implements Function {
  /**
   * apply casts its argument according to kind, so passing the wrong type for a kind throws
   * ClassCastException.
   */
  public final int kind;

  public RowMapper2(int kind) {
    super();

    this.kind = kind;
  }

  // kind selects which row conversion is applied to the argument
  @Override
  public final Object apply(Object o) {
    switch (kind) {
      case 0: {
        Cursor cursor = (Cursor) o;
        ChannelProgram.Builder builder = new ChannelProgram.Builder();

        // These defaults are set before any read. The id is always replaced below, while the
        // number stays -1 when its column is null.
        builder.setId(-1L);
        builder.setNumber(-1);

        // nextIndex moves one column per call. The reads below must follow ChannelMainView.projection
        // order exactly.
        ByteBufferList input = new ByteBufferList(ChannelMainView.projection);
        DispatchingCallback validator = new DispatchingCallback(2);

        int colIdx = input.nextIndex();
        long id = cursor.getLong(colIdx);

        builder.setId(id);

        colIdx = input.nextIndex();
        // intern() lets rows with the same package name share one String instance.
        String packageName = cursor.getString(colIdx).intern();

        validator.checkChannelType(packageName);
        builder.setPackageName(packageName);

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          int number = cursor.getInt(colIdx);
          builder.setNumber(number);
        }

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          String string = cursor.getString(colIdx);
          builder.displayNumber = string;
        }

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          String string = cursor.getString(colIdx);
          builder.setDisplayName(string);
        }

        // fromCursor takes the next column from the same ByteBufferList, so it must run at the
        // internal data column's place in the projection. It throws when that blob is null or
        // empty.
        PosterValue poster = ChannelInternalData.fromCursor(cursor, input);
        builder.internalData = poster;

        // The flags column is read only when BuildFlags.HAS_INTERNAL_PROVIDER_FLAGS is set.
        // Because it is the last read here, skipping it moves no other index.
        if (BuildFlags.HAS_INTERNAL_PROVIDER_FLAGS) {
          colIdx = input.nextIndex();
          if (!cursor.isNull(colIdx)) {
            int flags = cursor.getInt(colIdx);
            builder.flags = flags;
          }
        }

        return builder.build();
      }
      case 1: {
        Cursor cursor = (Cursor) o;
        // Id, package name and the lock flag are the first three projection columns; fromCursor
        // then reads the internal data column that follows them.
        ByteBufferList input = new ByteBufferList(ChannelPlaybackView.projection);

        int colIdx = input.nextIndex();
        long id = cursor.getLong(colIdx);

        colIdx = input.nextIndex();
        String packageName = cursor.getString(colIdx);

        colIdx = input.nextIndex();
        int number = cursor.getInt(colIdx);
        // Any nonzero value counts as true, so 2 also gives unlocked.
        boolean unlocked = number != 0;

        PosterValue poster = ChannelInternalData.fromCursor(cursor, input);

        ChannelWithStream ret = new ChannelWithStream(
            id,
            packageName,
            unlocked,
            poster);

        return ret;
      }
      case 2: {
        Cursor cursor = (Cursor) o;
        String[] columnNames = ChannelPreviewsView.projection;

        PreviewData.Builder builder = new PreviewData.Builder();

        builder.setId(-1L);
        builder.setType("TYPE_PREVIEW");
        builder.setEnabled(false);

        DispatchingCallback validator = new DispatchingCallback(3);

        // Fixed indices 0 to 6 replace a ByteBufferList, so ChannelPreviewsView.projection must keep
        // this order.
        int columnIdx = 0;
        long id = cursor.getLong(columnIdx);

        builder.setId(id);

        columnIdx = 1;
        String packageName = cursor.getString(columnIdx).intern();

        validator.checkChannelType(packageName);
        builder.setType(packageName);

        String typeValue;
        columnIdx = 2;
        // The column holds a category name, optionally followed by ':' and a value. It splits at
        // the first colon only, so "GROUP:a:b" gives GROUP with the value "a:b".
        String indexOfStr = cursor.getString(columnIdx);
        int indexOfStr2 = indexOfStr.indexOf(':');
        if (indexOfStr2 == -1) {
          // valueOf throws IllegalArgumentException for a name that is not a constant. Without a
          // value, only FAVORITES or RECENT pass the check below.
          ChannelPreviewsView.PreviewCategory type =
              ChannelPreviewsView.PreviewCategory.valueOf(indexOfStr);
          Assertions.checkArgumentFormatted(
              type == ChannelPreviewsView.PreviewCategory.FAVORITES
                  || type == ChannelPreviewsView.PreviewCategory.RECENT,
              "Unexpected type from %s. Got: %s", indexOfStr, type);
          builder.setCategory(type);
        } else {
          String typeStr = indexOfStr.substring(0, indexOfStr2);
          ChannelPreviewsView.PreviewCategory type = ChannelPreviewsView.PreviewCategory.valueOf(typeStr);
          // columnIdx is reused here as the substring start: it is 6 for "GENRE:Sports", giving
          // "Sports", and "GENRE:" yields an empty value that still passes. It is set back to a
          // column index before the next read.
          columnIdx = indexOfStr2 + 1;
          typeValue = indexOfStr.substring(columnIdx);

          Assertions.checkArgumentFormatted(
              type == ChannelPreviewsView.PreviewCategory.GENRE
                  || type == ChannelPreviewsView.PreviewCategory.GROUP,
              "Unexpected type from %s. Got: %s", indexOfStr, type);
          builder.setCategory(type);
          builder.categoryValue = typeValue;
        }

        columnIdx = 3;
        String title = cursor.getString(columnIdx);

        Assertions.checkNotNull(title);
        builder.setTitle(title);

        columnIdx = 4;
        if (!cursor.isNull(columnIdx)) {
          String description = cursor.getString(columnIdx);
          builder.description = description;
        }

        columnIdx = 5;
        if (!cursor.isNull(columnIdx)) {
          String language = cursor.getString(columnIdx);
          builder.language = language;
        }

        columnIdx = 6;
        int colIdx = cursor.getInt(columnIdx);
        // Any nonzero value enables the preview.
        boolean value = colIdx != 0;
        builder.setEnabled(value);

        return builder.build();
      }
      case 3: {
        // Write kinds 3 and 4 turn a ChannelPreviewsView into ContentValues through its static
        // toContentValues.
        ChannelPreviewsView previewData = (ChannelPreviewsView) o;
        return ChannelPreviewsView.toContentValues(previewData);
      }
      case 4: {
        ChannelPreviewsView previewData = (ChannelPreviewsView) o;
        return ChannelPreviewsView.toContentValues(previewData);
      }
      case 6: {
        // Returns column 0 as a String; no other column is read.
        return ((Cursor) o).getString(0);
      }
      case 7: {
        Cursor cursor = (Cursor) o;
        // loads ChannelVideoFormat's static state
        TableDefinition descriptor = ChannelVideoFormat.view;

        int columnId = 0;
        long id = cursor.getLong(columnId);

        columnId = 1;
        // A null column gives a null input id; otherwise the string is interned.
        String inputId = cursor.isNull(columnId) ? null : cursor.getString(columnId).intern();

        return new ChannelKey(
            inputId,
            id);
      }
      case 8: {
        ChannelVideoFormat metaInfo = (ChannelVideoFormat) o;
        return ChannelVideoFormat.toContentValues(metaInfo);
      }
      case 9: {
        ChannelVideoFormat metaInfo = (ChannelVideoFormat) o;
        return ChannelVideoFormat.toContentValues(metaInfo);
      }
      case 10: {
        ChannelVideoFormat metaInfo = (ChannelVideoFormat) o;
        // loads ChannelVideoFormat's static state
        TableDefinition descriptor = ChannelVideoFormat.view;
        long videoWidth1 = metaInfo.getId();
        // -1 is the id of an entry that is not stored yet and has no row Uri. A stored id yields
        // the channel Uri through TvContract.buildChannelUri.
        Assertions.checkState("Cannot generate an update uri for manually created entry", videoWidth1 != -1L);
        return TvContract.buildChannelUri(videoWidth1);
      }
      case 11: {
        ChannelVideoFormat metaInfo = (ChannelVideoFormat) o;
        return ChannelVideoFormat.toContentValues(metaInfo);
      }
      case 12: {
        Cursor cursor = (Cursor) o;
        String[] columnNames = Preview.projection2;

        Preview.PreviewBuilder builder = new Preview.PreviewBuilder();

        ByteBufferList input = new ByteBufferList(Preview.projection2);
        // populateFromCursor consumes the shared program columns first, and the reads below
        // continue from where it stopped, in Preview.projection2 order.
        Program.populateFromCursor(builder, cursor, input);

        int colIdx = input.nextIndex();
        int index = cursor.getInt(colIdx);
        builder.type = index;

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          long channelId = cursor.getLong(colIdx);
          builder.liveChannelId = channelId;
        }

        colIdx = input.nextIndex();
        int colIdx2 = cursor.getInt(colIdx);
        // Only exactly 1 means live here, unlike the nonzero rule in kinds 1 and 2, so 2 reads as
        // not live.
        boolean colIdx3 = colIdx2 == 1;
        builder.isLive = colIdx3;

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          int aspectRatio = cursor.getInt(colIdx);
          builder.posterArtAspectRatio = aspectRatio;
        }

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          String intentUriStr = cursor.getString(colIdx);
          // A null column leaves the builder's own default in place; a present string is parsed
          // into a Uri.
          Uri intentUri = Uri.parse(intentUriStr);
          builder.intentUri = intentUri;
        }

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          String previewVideoUriStr = cursor.getString(colIdx);
          Uri previewVideoUri = Uri.parse(previewVideoUriStr);
          builder.previewVideoUri = previewVideoUri;
        }

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          int weight = cursor.getInt(colIdx);
          builder.weight = weight;
        }

        Preview ret = (Preview) builder.build();

        return ret;
      }
      case 13: {
        Preview meta = (Preview) o;
        return meta.toContentValues();
      }
      case 14: {
        Preview meta = (Preview) o;
        return meta.toContentValues();
      }
      case 15: {
        Cursor cursor = (Cursor) o;
        String[] columnNames = ProgramFlagBase.COLUMNS;

        ProgramFlagBase.WatchNextProgramBuilder builder =
            new ProgramFlagBase.WatchNextProgramBuilder();

        ByteBufferList input = new ByteBufferList(ProgramFlagBase.COLUMNS);
        Program.populateFromCursor(builder, cursor, input);

        // readRecordingState must run after populateFromCursor, because it reads the columns that
        // follow in ProgramFlagBase.COLUMNS.
        MiscUtils.readRecordingState(builder, cursor, input);

        ProgramFlagBase meta = (ProgramFlagBase) builder.build();

        return meta;
      }
      case 16: {
        ProgramFlagBase info = (ProgramFlagBase) o;
        return info.toContentValues();
      }
      case 17: {
        ProgramFlagBase info = (ProgramFlagBase) o;
        return info.toContentValues();
      }
      case 18: {
        Cursor cursor = (Cursor) o;
        ByteBufferList input = new ByteBufferList(Program2.COLUMNS);

        int colIdx = input.nextIndex();
        // The program id comes first in Program2.COLUMNS, before the video columns that
        // readVideoInfo consumes.
        long programId = cursor.getLong(colIdx);

        TrackFormat.TrackFormatBuilder builder =
            new TrackFormat.TrackFormatBuilder();

        MiscUtils.readVideoInfo(builder, cursor, input);

        // Only the width, height and audio language are copied out of the track-format builder,
        // together with the id.
        ProgramMediaInfoValue ret = new ProgramMediaInfoValue(
            builder.videoWidth,
            builder.videoHeight,
            programId,
            builder.audioLanguage);

        return ret;
      }
      case 19: {
        Program2 metaInfo = (Program2) o;
        String[] columnNames = Program2.COLUMNS;

        ContentValues values =
            new ContentValues(Program2.COLUMNS.length);

        MiscUtils.putVideoInfo(metaInfo, values);

        return values;
      }
      case 20: {
        Program2 metaInfo = (Program2) o;
        String[] columnNames = Program2.COLUMNS;

        ContentValues values =
            new ContentValues(Program2.COLUMNS.length);

        MiscUtils.putVideoInfo(metaInfo, values);

        return values;
      }
      case 21: {
        Program2 metaInfo = (Program2) o;
        String[] columnNames = Program2.COLUMNS;

        long programId = metaInfo.getId();

        // The same -1 rule as the channel Uri kind applies: only a stored program id yields a
        // program Uri.
        Assertions.checkState("Cannot generate an update uri for manually created entry", programId != -1L);

        return TvContract.buildProgramUri(programId);
      }
      case 22: {
        Program2 metaInfo = (Program2) o;
        String[] columnNames = Program2.COLUMNS;

        ContentValues values =
            new ContentValues(Program2.COLUMNS.length);

        MiscUtils.putVideoInfo(metaInfo, values);

        return values;
      }
      case 23: {
        Cursor cursor = (Cursor) o;
        String[] columnNames = BrowsableChannel.COLUMNS;

        BrowsableChannel.BrowsableChannelBuilder builder =
            new BrowsableChannel.BrowsableChannelBuilder();

        ByteBufferList input = new ByteBufferList(BrowsableChannel.COLUMNS);
        Program.populateFromCursor(builder, cursor, input);

        // Video columns are read into the builder's trackFormat after the program columns, in
        // BrowsableChannel.COLUMNS order.
        MiscUtils.readVideoInfo(builder.trackFormat, cursor, input);

        BrowsableChannel ret = (BrowsableChannel) builder.build();

        return ret;
      }
      case 24: {
        BrowsableChannel browsableChannel = (BrowsableChannel) o;
        return browsableChannel.toContentValues();
      }
      case 25: {
        BrowsableChannel browsableChannel = (BrowsableChannel) o;
        return browsableChannel.toContentValues();
      }
      case 26: {
        Cursor cursor = (Cursor) o;
        String[] columnNames = Bookmark.COLUMNS;

        Bookmark.BookmarkBuilder builder = new Bookmark.BookmarkBuilder();

        ByteBufferList input = new ByteBufferList(Bookmark.COLUMNS);
        Program.populateFromCursor(builder, cursor, input);

        MiscUtils.readVideoInfo(builder.trackFormat, cursor, input);

        // The order is program columns, then video info, then recording state, each reader
        // advancing the same ByteBufferList.
        MiscUtils.readRecordingState(builder.recordingState, cursor, input);

        Bookmark ret = (Bookmark) builder.build();

        return ret;
      }
      case 27: {
        Cursor cursor = (Cursor) o;
        String[] columnNames = RecordingBase.COLUMNS;

        RecordingBase.Builder builder = new RecordingBase.Builder();

        ByteBufferList input = new ByteBufferList(RecordingBase.COLUMNS);
        Program.populateFromCursor(builder, cursor, input);

        MiscUtils.readVideoInfo(builder.providerBuilder, cursor, input);

        int colIdx = input.nextIndex();
        // The flag column is read as a plain int. The two time columns after it are optional and
        // keep the builder's defaults when null.
        int colIdx2 = cursor.getInt(colIdx);
        builder.internalProviderFlag3 = colIdx2;

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          long expireMs = cursor.getLong(colIdx);
          builder.expireTimeUtcMillis = expireMs;
        }

        colIdx = input.nextIndex();
        if (!cursor.isNull(colIdx)) {
          long createdMs = cursor.getLong(colIdx);
          builder.addedAutoMillis = createdMs;
        }

        RecordingBase ret = (RecordingBase) builder.build();

        return ret;
      }
      case 28: {
        RecordingBase recording = (RecordingBase) o;
        return recording.toContentValues();
      }
      // Every kind not listed above, including 5 and any value over 28, ends here and returns a
      // RecordingBase's ContentValues.
      default: {
        RecordingBase recording = (RecordingBase) o;
        return recording.toContentValues();
      }
    }
  }
}
