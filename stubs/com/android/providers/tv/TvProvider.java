// Stand-in for the system TV provider (the host's content provider of the "android.media.tv"
// authority, android.media.tv.TvContract), which is not part of this project. A small SQLite-backed
// ContentProvider with the TvContract tables the app reads and writes: channels (and their logos),
// programs, preview programs, watch-next programs and recorded programs. It answers query, insert,
// bulkInsert, update, delete and applyBatch, filters by the TvContract query parameters (input,
// channel, start_time/end_time, browsable_only, package, preview) and drops a channel's programs with it.
// Tests and the start register it the way the host has it:
//     Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvContract.PreviewPrograms;
import android.media.tv.TvContract.Programs;
import android.media.tv.TvContract.RecordedPrograms;
import android.media.tv.TvContract.WatchNextPrograms;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the system TV provider, which checks the caller's EPG permissions and limits callers
 * without full EPG access to rows of their own package, this stub checks no permission at all:
 * every caller reads and writes every row, and rows are narrowed by package only when the URI
 * carries PARAM_PACKAGE or the caller's selection asks for it.
 */
public class TvProvider extends ContentProvider {

    public static final String DATABASE_NAME = "tv.db";

    static final String CHANNELS_TABLE = "channels";
    static final String PROGRAMS_TABLE = "programs";
    static final String PREVIEW_PROGRAMS_TABLE = "preview_programs";
    static final String WATCH_NEXT_PROGRAMS_TABLE = "watch_next_programs";
    static final String RECORDED_PROGRAMS_TABLE = "recorded_programs";

    private static final int MATCH_CHANNEL = 1;
    private static final int MATCH_CHANNEL_ID = 2;
    private static final int MATCH_CHANNEL_ID_LOGO = 3;
    private static final int MATCH_PROGRAM = 4;
    private static final int MATCH_PROGRAM_ID = 5;
    private static final int MATCH_PREVIEW_PROGRAM = 6;
    private static final int MATCH_PREVIEW_PROGRAM_ID = 7;
    private static final int MATCH_WATCH_NEXT_PROGRAM = 8;
    private static final int MATCH_WATCH_NEXT_PROGRAM_ID = 9;
    private static final int MATCH_RECORDED_PROGRAM = 10;
    private static final int MATCH_RECORDED_PROGRAM_ID = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(TvContract.AUTHORITY, "channel", MATCH_CHANNEL);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#", MATCH_CHANNEL_ID);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#/logo", MATCH_CHANNEL_ID_LOGO);
        MATCHER.addURI(TvContract.AUTHORITY, "program", MATCH_PROGRAM);
        MATCHER.addURI(TvContract.AUTHORITY, "program/#", MATCH_PROGRAM_ID);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program", MATCH_PREVIEW_PROGRAM);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program/#", MATCH_PREVIEW_PROGRAM_ID);
        MATCHER.addURI(TvContract.AUTHORITY, "watch_next_program", MATCH_WATCH_NEXT_PROGRAM);
        MATCHER.addURI(TvContract.AUTHORITY, "watch_next_program/#", MATCH_WATCH_NEXT_PROGRAM_ID);
        MATCHER.addURI(TvContract.AUTHORITY, "recorded_program", MATCH_RECORDED_PROGRAM);
        MATCHER.addURI(TvContract.AUTHORITY, "recorded_program/#", MATCH_RECORDED_PROGRAM_ID);
    }

    // Columns shared by the program tables (TvContract.ProgramColumns).
    private static final String[] PROGRAM_COLUMNS = {
            Programs.COLUMN_TITLE, Programs.COLUMN_SEASON_DISPLAY_NUMBER, Programs.COLUMN_SEASON_TITLE,
            Programs.COLUMN_EPISODE_DISPLAY_NUMBER, Programs.COLUMN_EPISODE_TITLE, Programs.COLUMN_CANONICAL_GENRE,
            Programs.COLUMN_SHORT_DESCRIPTION, Programs.COLUMN_LONG_DESCRIPTION, Programs.COLUMN_VIDEO_WIDTH,
            Programs.COLUMN_VIDEO_HEIGHT, Programs.COLUMN_AUDIO_LANGUAGE, Programs.COLUMN_CONTENT_RATING,
            Programs.COLUMN_POSTER_ART_URI, Programs.COLUMN_THUMBNAIL_URI, Programs.COLUMN_INTERNAL_PROVIDER_DATA,
            Programs.COLUMN_INTERNAL_PROVIDER_FLAG1, Programs.COLUMN_INTERNAL_PROVIDER_FLAG2,
            Programs.COLUMN_INTERNAL_PROVIDER_FLAG3, Programs.COLUMN_INTERNAL_PROVIDER_FLAG4,
            Programs.COLUMN_VERSION_NUMBER, Programs.COLUMN_REVIEW_RATING_STYLE, Programs.COLUMN_REVIEW_RATING,
            Programs.COLUMN_SERIES_ID, Programs.COLUMN_SPLIT_ID, Programs.COLUMN_INTERNAL_PROVIDER_ID,
            Programs.COLUMN_MULTI_SERIES_ID, Programs.COLUMN_BROADCAST_GENRE
    };

    // Columns shared by the preview and watch-next tables (TvContract.PreviewProgramColumns).
    private static final String[] PREVIEW_COLUMNS = {
            PreviewPrograms.COLUMN_TYPE, PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO,
            PreviewPrograms.COLUMN_THUMBNAIL_ASPECT_RATIO, PreviewPrograms.COLUMN_LOGO_URI,
            PreviewPrograms.COLUMN_AVAILABILITY, PreviewPrograms.COLUMN_STARTING_PRICE,
            PreviewPrograms.COLUMN_OFFER_PRICE, PreviewPrograms.COLUMN_RELEASE_DATE, PreviewPrograms.COLUMN_ITEM_COUNT,
            PreviewPrograms.COLUMN_LIVE, PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI,
            PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, PreviewPrograms.COLUMN_DURATION_MILLIS,
            PreviewPrograms.COLUMN_INTENT_URI, PreviewPrograms.COLUMN_TRANSIENT, PreviewPrograms.COLUMN_INTERACTION_TYPE,
            PreviewPrograms.COLUMN_INTERACTION_COUNT, PreviewPrograms.COLUMN_AUTHOR, PreviewPrograms.COLUMN_CONTENT_ID,
            PreviewPrograms.COLUMN_START_TIME_UTC_MILLIS, PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS,
            PreviewPrograms.COLUMN_SEARCHABLE, PreviewPrograms.COLUMN_SEASON_DISPLAY_NUMBER
    };

    private static final String[] CHANNEL_COLUMNS = {
            Channels.COLUMN_INPUT_ID, Channels.COLUMN_ORIGINAL_NETWORK_ID, Channels.COLUMN_TRANSPORT_STREAM_ID,
            Channels.COLUMN_SERVICE_ID, Channels.COLUMN_DISPLAY_NUMBER, Channels.COLUMN_DISPLAY_NAME,
            Channels.COLUMN_NETWORK_AFFILIATION, Channels.COLUMN_DESCRIPTION, Channels.COLUMN_VIDEO_FORMAT,
            Channels.COLUMN_APP_LINK_ICON_URI, Channels.COLUMN_APP_LINK_POSTER_ART_URI, Channels.COLUMN_APP_LINK_TEXT,
            Channels.COLUMN_APP_LINK_COLOR, Channels.COLUMN_APP_LINK_INTENT_URI, Channels.COLUMN_INTERNAL_PROVIDER_ID,
            Channels.COLUMN_INTERNAL_PROVIDER_DATA, Channels.COLUMN_INTERNAL_PROVIDER_FLAG1,
            Channels.COLUMN_INTERNAL_PROVIDER_FLAG2, Channels.COLUMN_INTERNAL_PROVIDER_FLAG3,
            Channels.COLUMN_INTERNAL_PROVIDER_FLAG4, Channels.COLUMN_VERSION_NUMBER, Channels.COLUMN_GLOBAL_CONTENT_ID,
            Channels.COLUMN_REMOTE_CONTROL_KEY_PRESET_NUMBER, Channels.COLUMN_SCRAMBLED,
            Channels.COLUMN_VIDEO_RESOLUTION, Channels.COLUMN_CHANNEL_LIST_ID, Channels.COLUMN_BROADCAST_GENRE,
            Channels.COLUMN_BROADCAST_VISIBILITY_TYPE
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            // The schema stays at version 1 and an upgrade does nothing here, whereas the system
            // provider migrates its tables from older database versions.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }
        };
        return true;
    }

    static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CHANNELS_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Channels.COLUMN_PACKAGE_NAME + " TEXT, "
                + Channels.COLUMN_TYPE + " TEXT NOT NULL DEFAULT '" + Channels.TYPE_OTHER + "', "
                + Channels.COLUMN_SERVICE_TYPE + " TEXT NOT NULL DEFAULT '" + Channels.SERVICE_TYPE_AUDIO_VIDEO + "', "
                + Channels.COLUMN_BROWSABLE + " INTEGER NOT NULL DEFAULT 0, "
                + Channels.COLUMN_SEARCHABLE + " INTEGER NOT NULL DEFAULT 1, "
                + Channels.COLUMN_LOCKED + " INTEGER NOT NULL DEFAULT 0, "
                + Channels.COLUMN_TRANSIENT + " INTEGER NOT NULL DEFAULT 0, "
                + join(CHANNEL_COLUMNS) + ")");
        db.execSQL("CREATE TABLE " + PROGRAMS_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Programs.COLUMN_PACKAGE_NAME + " TEXT, "
                + Programs.COLUMN_CHANNEL_ID + " INTEGER REFERENCES " + CHANNELS_TABLE + "(" + BaseColumns._ID
                + ") ON DELETE CASCADE, "
                + Programs.COLUMN_START_TIME_UTC_MILLIS + " INTEGER, " + Programs.COLUMN_END_TIME_UTC_MILLIS + " INTEGER, "
                + Programs.COLUMN_SEARCHABLE + " INTEGER NOT NULL DEFAULT 1, "
                + Programs.COLUMN_RECORDING_PROHIBITED + " INTEGER NOT NULL DEFAULT 0, "
                + Programs.COLUMN_SEASON_NUMBER + ", " + Programs.COLUMN_EPISODE_NUMBER + ", "
                + Programs.COLUMN_EVENT_ID + ", " + Programs.COLUMN_GLOBAL_CONTENT_ID + ", " + Programs.COLUMN_SCRAMBLED + ", "
                + join(PROGRAM_COLUMNS) + ")");
        db.execSQL("CREATE TABLE " + PREVIEW_PROGRAMS_TABLE + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PreviewPrograms.COLUMN_PACKAGE_NAME + " TEXT, "
                + PreviewPrograms.COLUMN_CHANNEL_ID + " INTEGER REFERENCES " + CHANNELS_TABLE + "(" + BaseColumns._ID
                + ") ON DELETE CASCADE, "
                + PreviewPrograms.COLUMN_WEIGHT + " INTEGER, "
                + PreviewPrograms.COLUMN_BROWSABLE + " INTEGER NOT NULL DEFAULT 1, "
                + joinPrograms() + ")");
        db.execSQL("CREATE TABLE " + WATCH_NEXT_PROGRAMS_TABLE + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WatchNextPrograms.COLUMN_PACKAGE_NAME + " TEXT, "
                + WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE + " INTEGER, "
                + WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS + " INTEGER, "
                + WatchNextPrograms.COLUMN_BROWSABLE + " INTEGER NOT NULL DEFAULT 1, "
                + joinPrograms() + ")");
        db.execSQL("CREATE TABLE " + RECORDED_PROGRAMS_TABLE + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecordedPrograms.COLUMN_PACKAGE_NAME + " TEXT, "
                + RecordedPrograms.COLUMN_INPUT_ID + " TEXT, "
                + RecordedPrograms.COLUMN_CHANNEL_ID + " INTEGER REFERENCES " + CHANNELS_TABLE + "(" + BaseColumns._ID
                + ") ON DELETE SET NULL, "
                + RecordedPrograms.COLUMN_START_TIME_UTC_MILLIS + " INTEGER, "
                + RecordedPrograms.COLUMN_END_TIME_UTC_MILLIS + " INTEGER, "
                + RecordedPrograms.COLUMN_SEARCHABLE + " INTEGER NOT NULL DEFAULT 1, "
                + RecordedPrograms.COLUMN_RECORDING_DATA_URI + ", " + RecordedPrograms.COLUMN_RECORDING_DATA_BYTES + ", "
                + RecordedPrograms.COLUMN_RECORDING_DURATION_MILLIS + ", "
                + RecordedPrograms.COLUMN_RECORDING_EXPIRE_TIME_UTC_MILLIS + ", "
                + join(PROGRAM_COLUMNS, RecordedPrograms.COLUMN_SEARCHABLE) + ")");
    }

    private static String joinPrograms() {
        List<String> columns = new ArrayList<>();
        for (String column : PROGRAM_COLUMNS) {
            columns.add(column);
        }
        for (String column : PREVIEW_COLUMNS) {
            if (!columns.contains(column)) {
                columns.add(column);
            }
        }
        columns.remove(PreviewPrograms.COLUMN_BROWSABLE);
        return join(columns.toArray(new String[0]));
    }

    private static String join(String[] columns, String... skip) {
        StringBuilder sb = new StringBuilder();
        outer:
        for (String column : columns) {
            for (String s : skip) {
                if (s.equals(column)) {
                    continue outer;
                }
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(column);
        }
        return sb.toString();
    }

    private static String table(int match) {
        switch (match) {
            case MATCH_CHANNEL:
            case MATCH_CHANNEL_ID:
                return CHANNELS_TABLE;
            case MATCH_PROGRAM:
            case MATCH_PROGRAM_ID:
                return PROGRAMS_TABLE;
            case MATCH_PREVIEW_PROGRAM:
            case MATCH_PREVIEW_PROGRAM_ID:
                return PREVIEW_PROGRAMS_TABLE;
            case MATCH_WATCH_NEXT_PROGRAM:
            case MATCH_WATCH_NEXT_PROGRAM_ID:
                return WATCH_NEXT_PROGRAMS_TABLE;
            case MATCH_RECORDED_PROGRAM:
            case MATCH_RECORDED_PROGRAM_ID:
                return RECORDED_PROGRAMS_TABLE;
            default:
                return null;
        }
    }

    private static boolean isItem(int match) {
        return match == MATCH_CHANNEL_ID || match == MATCH_PROGRAM_ID || match == MATCH_PREVIEW_PROGRAM_ID
                || match == MATCH_WATCH_NEXT_PROGRAM_ID || match == MATCH_RECORDED_PROGRAM_ID;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** The WHERE clause and its arguments for a URI plus the caller's selection. */
    private static final class Where {
        final StringBuilder clause = new StringBuilder();
        final List<String> args = new ArrayList<>();

        void add(String condition, String... values) {
            if (clause.length() > 0) {
                clause.append(" AND ");
            }
            clause.append('(').append(condition).append(')');
            for (String value : values) {
                args.add(value);
            }
        }

        String clause() {
            return clause.length() == 0 ? null : clause.toString();
        }

        String[] args() {
            return args.toArray(new String[0]);
        }
    }

    private static Where where(Uri uri, int match, String selection, String[] selectionArgs) {
        Where where = new Where();
        if (isItem(match)) {
            where.add(BaseColumns._ID + " = ?", uri.getLastPathSegment());
        }
        String packageName = uri.getQueryParameter(TvContract.PARAM_PACKAGE);
        if (packageName != null) {
            where.add(Channels.COLUMN_PACKAGE_NAME + " = ?", packageName);
        }
        switch (match) {
            case MATCH_CHANNEL: {
                String input = uri.getQueryParameter(TvContract.PARAM_INPUT);
                if (input != null) {
                    where.add(Channels.COLUMN_INPUT_ID + " = ?", input);
                }
                if (uri.getBooleanQueryParameter(TvContract.PARAM_BROWSABLE_ONLY, false)) {
                    where.add(Channels.COLUMN_BROWSABLE + " = 1");
                }
                // The hidden TvContract.PARAM_PREVIEW: preview channels only, or all but them.
                String preview = uri.getQueryParameter("preview");
                if (preview != null) {
                    where.add(Channels.COLUMN_TYPE + (Boolean.parseBoolean(preview) ? " = ?" : " != ?"),
                            Channels.TYPE_PREVIEW);
                }
                break;
            }
            case MATCH_PROGRAM: {
                String channel = uri.getQueryParameter(TvContract.PARAM_CHANNEL);
                if (channel != null) {
                    where.add(Programs.COLUMN_CHANNEL_ID + " = ?", channel);
                }
                String start = uri.getQueryParameter(TvContract.PARAM_START_TIME);
                String end = uri.getQueryParameter(TvContract.PARAM_END_TIME);
                if (start != null && end != null) {
                    where.add(Programs.COLUMN_START_TIME_UTC_MILLIS + " <= ? AND "
                            + Programs.COLUMN_END_TIME_UTC_MILLIS + " >= ?", end, start);
                }
                break;
            }
            case MATCH_PREVIEW_PROGRAM: {
                String channel = uri.getQueryParameter(TvContract.PARAM_CHANNEL);
                if (channel != null) {
                    where.add(PreviewPrograms.COLUMN_CHANNEL_ID + " = ?", channel);
                }
                break;
            }
            default:
                break;
        }
        if (selection != null && !selection.isEmpty()) {
            where.add(selection, selectionArgs == null ? new String[0] : selectionArgs);
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        String table = table(match);
        if (table == null) {
            throw new IllegalArgumentException("Cannot query " + uri);
        }
        Where where = where(uri, match, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where.clause(), where.args(), null,
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case MATCH_CHANNEL:
                return Channels.CONTENT_TYPE;
            case MATCH_CHANNEL_ID:
                return Channels.CONTENT_ITEM_TYPE;
            case MATCH_CHANNEL_ID_LOGO:
                return "image/png";
            case MATCH_PROGRAM:
                return Programs.CONTENT_TYPE;
            case MATCH_PROGRAM_ID:
                return Programs.CONTENT_ITEM_TYPE;
            case MATCH_PREVIEW_PROGRAM:
                return PreviewPrograms.CONTENT_TYPE;
            case MATCH_PREVIEW_PROGRAM_ID:
                return PreviewPrograms.CONTENT_ITEM_TYPE;
            case MATCH_WATCH_NEXT_PROGRAM:
                return WatchNextPrograms.CONTENT_TYPE;
            case MATCH_WATCH_NEXT_PROGRAM_ID:
                return WatchNextPrograms.CONTENT_ITEM_TYPE;
            case MATCH_RECORDED_PROGRAM:
                return RecordedPrograms.CONTENT_TYPE;
            default:
                return RecordedPrograms.CONTENT_ITEM_TYPE;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        String table = table(match);
        if (table == null || isItem(match)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (!row.containsKey(Channels.COLUMN_PACKAGE_NAME)) {
            row.put(Channels.COLUMN_PACKAGE_NAME, callingPackage());
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, row);
        Uri rowUri = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        notifyChange(rowUri);
        return rowUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                insert(uri, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        String table = table(match);
        if (table == null) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        Where where = where(uri, match, selection, selectionArgs);
        int count = helper.getWritableDatabase().update(table, values, where.clause(), where.args());
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        String table = table(match);
        if (table == null) {
            throw new IllegalArgumentException("Cannot delete " + uri);
        }
        Where where = where(uri, match, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(table, where.clause(), where.args());
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** Channel logos: one file a channel, kept beside the database. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != MATCH_CHANNEL_ID_LOGO) {
            throw new FileNotFoundException(uri.toString());
        }
        File dir = new File(getContext().getFilesDir(), "tv_logos");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.toString());
        }
        File file = new File(dir, uri.getPathSegments().get(1));
        if (mode.startsWith("r") && !mode.contains("w") && !file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private String callingPackage() {
        Context context = getContext();
        String caller = null;
        try {
            caller = getCallingPackage();
        } catch (SecurityException | IllegalStateException ignored) {
            // no binder call: the app itself
        }
        return caller != null ? caller : context.getPackageName();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
