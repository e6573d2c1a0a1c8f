/*
 * Keeps the app's SQLite store of programmes, channels and categories behind one shared helper
 * instance. The first open creates three tables and fills categories from resources and channels
 * from a staged list or a spreadsheet in assets; a version change or reinstallDatabase drops and
 * rebuilds everything. Every reader maps cursor columns by position, so each depends on the column
 * order set in onCreate. Program dates are stored as text written and read with
 * Singleton.getGeneralDateFormat, and isThereANeedOfParse uses the stored date to decide when a
 * channel's rows are stale and must be refetched.
 */
package com.dradara.televizyonrehberi.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Category;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.utils.DateUtil;
import com.dradara.televizyonrehberi.utils.InitialDataInserterKt;
import com.dradara.televizyonrehberi.utils.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String log = "SqliteDB";
    public static final String DB_NAME = "tvrehberi";
    /**
     * Primary key column shared by all three tables, and so index 0 in every cursor read below.
     */
    public static final String tablesID = "_id";
    public static final String tablesNameColumn = "name";
    public static final String programsTable = "Programs";
    public static final String channelsTable = "Channels";
    public static final String categoriesTable = "Categories";

    //Programs TABLE
    public static final String date = "date";
    /**
     * Programs column order after _id (0), name (1) and date (2): startHour 3, endHour 4, category
     * 5, summary 6, definition 7, img 8, href 9, channelID 10, endDate 11; the Program readers use
     * these indexes.
     */
    public static final String startHour = "startHour";
    public static final String endHour = "endHour";
    public static final String category = "category";
    public static final String summary = "summary";
    public static final String definition = "definition";
    public static final String img = "img";
    public static final String href = "href";
    public static final String channelID = "channelID";
    public static final String endDate = "endDate";

    //Channels Table
    public static final String guideUrl = "guideUrl";
    /**
     * Channels column order after _id (0), name (1) and guideUrl (2): streamUrl 3, categoryID 4,
     * site 5, drawable 6, matching the positional Channel constructor calls below.
     */
    public static final String streamUrl = "streamUrl";
    public static final String categoryID = "categoryID";
    public static final String site = "site";
    public static final String drawable = "drawable";

    /**
     * Passed to SQLiteOpenHelper; raising it triggers onUpgrade, which drops and rebuilds every
     * table and loses all stored programmes.
     */
    private static final int version = 259;
    /**
     * Lazily created shared instance, guarded by the class lock in getInstance.
     */
    private static DbHelper mDbHelper;
    /**
     * Used by insertAllStaticData for resources and assets and by findProgramsByHrefStartHourName
     * for the date format; getInstance passes the application context.
     */
    private Context context;

    /**
     * Return synchronized version of singleton-linked DbHelper
     */
    public static synchronized DbHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mDbHelper == null) {
            // The existence check only logs; its result is not used, and the tables are actually
            // created later, on the first getReadableDatabase or getWritableDatabase call.
            checkDataBase(context);
            mDbHelper = new DbHelper(context.getApplicationContext());
            Log.d(log, context.getDatabasePath(DB_NAME).getPath());
        }
        return mDbHelper;
    }

    /**
     * Channel list staged for the next insertAllStaticData run; it is cleared to null once that
     * run finishes, whether or not it succeeds.
     */
    private static List<Channel> channels;

    /**
     * The list must be staged before the first database open. If the database already exists at
     * the current version, onCreate never runs and the list stays staged until a later rebuild.
     */
    public static synchronized void initDatabaseWithRemoteData(Context context, List<Channel> channels) {
        DbHelper.channels = channels;
        getInstance(context);
    }

    /**
     * checks whether if the db already exists
     */
    public static boolean checkDataBase(Context context) {
        // Stays null when openDatabase throws, which makes the method return false.
        SQLiteDatabase checkDB = null;

        try {
            String myPath = context.getDatabasePath(DB_NAME).getPath();
            // A read-only open does not create the file, so a missing database ends in the catch.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            Log.d(log, "database exists.");

        } catch (SQLiteException e) {
            // database doesn't exist yet.
            Log.d(log, "database doesn't exist yet.");
        }
        return checkDB != null;
    }

    public DbHelper(Context context) {
        super(context, DB_NAME, null, version);
        this.context = context;
    }

    /**
     * Runs on the first open of a new file and again from updateDatabase after the drops. A failed
     * CREATE is only logged, and the method still goes on to insert the static data.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            //Tables creation

            String programs = "CREATE TABLE " + programsTable + " ( "
                    + tablesID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + tablesNameColumn + " TEXT, " + date + " TEXT, " + startHour
                    + " TEXT, " + endHour + " TEXT, " + category + " TEXT, "
                    + summary + " TEXT, " + definition + " TEXT, " + img
                    + " TEXT, " + href + " TEXT, " + channelID + " INTEGER, "
                    + endDate + " TEXT)";
            db.execSQL(programs);

            String channels = "CREATE TABLE " + channelsTable + " ( "
                    + tablesID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + tablesNameColumn + " TEXT," + guideUrl + " TEXT,"
                    + streamUrl + " TEXT," + categoryID + " INTEGER, " + site
                    + " TEXT, " + drawable + "TEXT)";
            db.execSQL(channels);

            String categories = "CREATE TABLE " + categoriesTable + " ( "
                    + tablesID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + tablesNameColumn + " TEXT)";
            db.execSQL(categories);

        } catch (SQLiteException e) {
            Log.e(log, e.getMessage());
        }
        Log.d(log, "Database created successfully!");
        // Filling inside onCreate means every new or rebuilt database starts with categories and
        // channels already present.
        insertAllStaticData(db);
    }

    /**
     * @param db         :the db
     * @param oldVersion :the old version
     * @param newVersion : the new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: any version change discards all data and rebuilds from
        // scratch.
        updateDatabase(db);
    }

    private void updateDatabase(SQLiteDatabase db) {
        // Tables are dropped first so that onCreate can recreate them without name clashes.
        db.execSQL("DROP TABLE IF EXISTS " + programsTable);
        db.execSQL("DROP TABLE IF EXISTS " + channelsTable);
        db.execSQL("DROP TABLE IF EXISTS " + categoriesTable);
        this.onCreate(db);
    }

    /**
     * Rebuilds on demand through the writable handle. A list staged by initDatabaseWithRemoteData
     * is used for channels, otherwise the spreadsheet is used. An SQLException is only printed.
     */
    public void reinstallDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            updateDatabase(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the array of the categories for channels and initial data for channels
     *
     * @param db :the db
     */
    private void insertAllStaticData(SQLiteDatabase db) {
        // Sadece bir defa, DB yokken calisacak
        try {
            // Each category row gets an explicit _id from an integer resource and its name from a
            // string resource, so the AUTOINCREMENT key is not used for these rows.
            Resources res = context.getResources();

            // One transaction covers the category and channel inserts; an exception caught by the
            // outer catch skips setTransactionSuccessful, so those rows are rolled back together.
            db.beginTransaction();

            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.ulusal) + ", '" + res.getString(R.string.ulusal)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.haber) + ", '" + res.getString(R.string.haber)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.spor) + ", '" + res.getString(R.string.spor)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.sinema) + ", '"
                    + res.getString(R.string.sinema) + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.belgesel) + ", '" + res.getString(R.string.belgesel)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.muzik) + ", '" + res.getString(R.string.muzik)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.cocuk) + ", '" + res.getString(R.string.cocuk)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.dini) + ", '" + res.getString(R.string.dini)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.yerel) + ", '" + res.getString(R.string.yerel)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.azeri) + ", '" + res.getString(R.string.azeri)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.kibris) + ", '" + res.getString(R.string.kibris)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.fransiz) + ", '" + res.getString(R.string.fransiz)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.alman) + ", '" + res.getString(R.string.alman)
                    + "')");
            db.execSQL("INSERT INTO " + categoriesTable + " VALUES (" + res.getInteger(R.integer.kazak) + ", '" + res.getString(R.string.kazak)
                    + "')");

            // A non-empty staged list takes priority; a null or empty one falls back to the
            // bundled spreadsheet.
            if (channels != null && !channels.isEmpty()) {
                InitialDataInserterKt.insertInitialData(db, channels);
            } else {
                try {
                    try {
                        // Cell text from the workbook is decoded with the Cp1252 encoding.
                        WorkbookSettings ws = new WorkbookSettings();
                        ws.setEncoding("Cp1252");
                        // Only the first sheet is read. Each row becomes one INSERT that supplies
                        // every column, including _id, so the sheet's column count and order must
                        // match the Channels table.
                        InputStream xlsFile = context.getAssets().open("initialdata.xls");
                        Workbook workbook = Workbook.getWorkbook(xlsFile, ws);
                        Sheet sheet = workbook.getSheet(0);
                        Log.d(log, "Row: " + sheet.getRows());
                        // Example: a row with cells 5, X and NULL builds INSERT INTO Channels
                        // VALUES (5, 'X', ''): the number goes in unquoted, labels are quoted, and
                        // a separator follows every cell except the last.
                        for (int r = 0; r < sheet.getRows(); r++) {
                            StringBuilder insertStatement = new StringBuilder();
                            insertStatement.append("INSERT INTO " + channelsTable + " VALUES (");
                            for (int c = 0; c < sheet.getColumns(); c++) {
                                Cell cell = sheet.getCell(c, r);
                                CellType cellType = cell.getType();
                                // Only LABEL and NUMBER cells add a value. A cell of any other
                                // type, such as a blank one, adds only its separator; the
                                // SQLException that execSQL then throws reaches the outer catch.
                                if (cellType == CellType.LABEL) {
                                    insertStatement.append("'");
                                    String content;
                                    // The literal text NULL is stored as an empty string, which
                                    // the guide and stream filters below treat as absent.
                                    if (cell.getContents().equals("NULL")) {
                                        content = "";
                                    } else {
                                        content = cell.getContents();
                                    }
                                    insertStatement.append(content);
                                    insertStatement.append("'");

                                }
                                if (cellType == CellType.NUMBER) {
                                    insertStatement.append(cell.getContents());
                                }
                                // The statement is closed and run only after the last column, so
                                // each row makes one execSQL call.
                                if (c != sheet.getColumns() - 1) {

                                    insertStatement.append(", ");
                                } else {
                                    insertStatement.append(")");
                                    Log.d(log, insertStatement.toString());
                                    db.execSQL(insertStatement.toString());
                                }
                            }
                        }
                        // The workbook is closed before its input stream.
                        workbook.close();
                        xlsFile.close();
                    } catch (IOException e) {
                        // An IOException is only printed, and setTransactionSuccessful still runs,
                        // so the categories are committed without any channels.
                        e.printStackTrace();
                    }
                } catch (BiffException e) {
                    // A BiffException for an unreadable workbook is handled the same way: it is
                    // printed, and the categories are committed alone.
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Any other exception, including SQL errors from a bad row, lands here, and the
            // transaction ends without being marked successful.
            Log.d(log, e.getMessage());
        } finally {
            db.endTransaction();
            // After this, a rebuild without a new initDatabaseWithRemoteData call reads channels
            // from the spreadsheet.
            channels = null;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Returns true when the channel has no stored programmes. When it has some, the date of
     * whichever row the query returns first is compared with today's date in Turkish time. If the
     * day, month and year match it returns false; if not, it deletes the channel's rows and
     * returns the delete result.
     */
    public boolean isThereANeedOfParse(final int channelId, Context context) {
        final String query = "SELECT " + date + " FROM " + programsTable + " WHERE "
                + channelID + " = " + channelId;
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(query, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                DateTimeZone timeZone = DateTimeZone.forID(DateUtil.getTurkishGMT());
                DateTime time = new DateTime(timeZone);

                // The first row's day, month and year are compared with today's, in Turkish
                // time.
                int currentDay = time.getDayOfMonth();

                if (cursor.getColumnCount() > 0) {
                    String dateString = cursor.getString(0);

                    // The stored text is parsed with the same format that savePrograms uses to
                    // write it.
                    Date parsedDate = Singleton.getGeneralDateFormat(context).parse(dateString);
                    // The deprecated Date getters are used: getMonth is 0-based and getYear counts
                    // from 1900, so a stored March date yields 2 and needs +1 to compare with
                    // Joda's month 3.
                    int parsedDay = parsedDate.getDate();

                    if (currentDay == parsedDay && time.getMonthOfYear() == parsedDate.getMonth() + 1
                            && time.getYear() == parsedDate.getYear() + 1900) {
                        // We don't need to parse
                        return false;
                    } else {
                        // Closed before the delete opens its own write transaction; the finally
                        // block skips it because it is already closed.
                        cursor.close();
                        // True when stale rows were removed, meaning the caller should fetch the
                        // guide again; false if nothing was deleted or the delete threw.
                        return deleteProgramsByChannel(channelId);
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(log, e.getMessage());
            // A stored date that fails to parse gives false, so the channel is not reparsed and
            // its rows remain.
            return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e(log, e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the category with the given _id, or null when no row matches or any exception
     * occurs.
     */
    public Category findCategoryByID(final int id) {
        final String query = "SELECT * FROM " + categoriesTable
                + " WHERE " + tablesID + "=" + id;
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(query, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Built from _id (column 0) and name (column 1).
                Category cat = new Category(cursor.getInt(0), cursor.getString(1));
                cursor.close();
                return cat;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the channel with the given _id, or null when none matches or on error. Column 4 is
     * turned into a Category by a second query, which gives null if no category has that id.
     */
    public Channel findChannelByID(final int id) {
        final String query = "SELECT * FROM " + channelsTable
                + " WHERE " + tablesID + "=" + id;
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Channel channel = new Channel(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        findCategoryByID(cursor.getInt(4)), cursor.getString(5), cursor.getString(6));
                cursor.close();
                return channel;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The name is bound as a query argument. String.valueOf turns a null name into the text null,
     * which is then searched for. When several rows share the name, only the first is returned.
     */
    public Channel findChannelByName(String name) {
        final String query = "SELECT * FROM " + channelsTable
                + " WHERE " + tablesNameColumn + "=?";
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(name)});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Channel channel = new Channel(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        findCategoryByID(cursor.getInt(4)), cursor.getString(5), cursor.getString(6));
                cursor.close();
                return channel;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Returns an empty list when the table is empty and null on any exception, so callers must
     * handle both. Each row costs one more query, in findCategoryByID.
     */
    public List<Channel> findAllChannels() {
        List<Channel> channelList = new ArrayList<>();
        String query = "SELECT * FROM " + channelsTable;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // moveToFirst is reached only after the count check, so it lands on a row; the
                // loop ends once moveToNext moves past the last row.
                do {
                    Channel channel = new Channel(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            findCategoryByID(cursor.getInt(4)), cursor.getString(5),
                            cursor.getString(6));
                    channelList.add(channel);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return channelList;
    }

    /**
     * Same row mapping as findAllChannels, filtered on the categoryID column; empty list when none
     * match, null on error.
     */
    public List<Channel> findChannelsByCategory(final int category) {
        List<Channel> channelList = new ArrayList<>();
        String query = "SELECT * FROM " + channelsTable + " WHERE categoryID = "
                + category;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Channel channel = new Channel(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            findCategoryByID(cursor.getInt(4)), cursor.getString(5),
                            cursor.getString(6));
                    channelList.add(channel);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return channelList;
    }

    /**
     * Keeps channels whose guideUrl is a non-empty string. An SQL NULL also fails the <>
     * comparison, so such rows are left out as well.
     */
    public List<Channel> findGuidingChannels() {
        List<Channel> channelList = new ArrayList<>();
        String query = "SELECT * FROM " + channelsTable + " WHERE " + guideUrl + " <> ''";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Channel channel = new Channel(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            findCategoryByID(cursor.getInt(4)), cursor.getString(5),
                            cursor.getString(6));
                    channelList.add(channel);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return channelList;

    }

    /**
     * Needs a non-empty streamUrl and a site other than BROWSER. A NULL in either column makes the
     * comparison not true, so that row is left out.
     */
    public List<Channel> findStreamingChannels() {
        List<Channel> channelList = new ArrayList<>();
        String query = "SELECT * FROM " + channelsTable + " WHERE " + streamUrl + " <> ''"
                + " AND " + site + " <> 'BROWSER'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Channel channel = new Channel(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3),
                            findCategoryByID(cursor.getInt(4)), cursor.getString(5),
                            cursor.getString(6));
                    channelList.add(channel);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return channelList;
    }

    /**
     * IS NOT keeps only the given channel's rows and deletes all others, including rows whose
     * channelID is NULL, which a plain <> would skip. Returns true only when at least one row was
     * deleted.
     */
    public boolean deleteAllProgramsExceptOneChannel(int channelId) {
        boolean success = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            int numberOfRowDeleted;
            db.beginTransaction();

            numberOfRowDeleted = db.delete(
                    programsTable,
                    channelID + " IS NOT " + channelId,
                    null
            );

            db.setTransactionSuccessful();
            success = numberOfRowDeleted > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Returns true when at least one row of the channel was removed; false when none matched or an
     * SQLiteException was thrown.
     */
    public boolean deleteProgramsByChannel(int channelId) {
        boolean success = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            int numberOfRowDeleted;
            db.beginTransaction();

            numberOfRowDeleted = db.delete(
                    programsTable,
                    channelID + "=" + channelId,
                    null
            );

            db.setTransactionSuccessful();
            success = numberOfRowDeleted > 0;

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Every Program returned refers to the passed channel object, and column 10 is not read. A row
     * whose date or endDate fails to parse is skipped alone. Any other exception stops the loop
     * and returns the rows gathered so far.
     */
    public List<Program> findProgramsByChannel(final Channel channel, Context context) {
        List<Program> programList = new ArrayList<>();
        String query = "SELECT * FROM " + programsTable + " WHERE " + channelID + " = " + channel.getId();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        Program program = new Program(cursor.getString(1),
                                Singleton.getGeneralDateFormat(context).parse(cursor.getString(2)), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5),
                                cursor.getString(6), cursor.getString(7),
                                cursor.getString(8), cursor.getString(9), channel,
                                Singleton.getGeneralDateFormat(context).parse(cursor.getString(11)));

                        // The row id is set after construction, so these programmes can later be
                        // passed to updateDefinition.
                        program.setId(cursor.getInt(0));

                        programList.add(program);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e(log, e.getMessage());
                    }
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return programList;
    }

    /**
     * Inserts all non-null programmes in one transaction and writes each new row id back into its
     * Program, so the same list comes back with ids set. db.insert returns -1 for a failed row.
     * After a rollback on SQLiteException, ids already set on earlier items stay on those objects.
     */
    public List<Program> savePrograms(final List<Program> programList, Context context) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            for (int i = 0; i < programList.size(); i++) {
                ContentValues pValues = new ContentValues();
                Program program = programList.get(i);
                if (program != null) {
                    pValues.put(tablesNameColumn, program.getName());
                    // date and endDate are formatted with the general format that the readers use
                    // for parsing.
                    pValues.put(date, Singleton.getGeneralDateFormat(context).format(program.getDate()));
                    pValues.put(startHour, program.getStartHour());
                    pValues.put(endHour, program.getEndHour());
                    pValues.put(category, program.getCategory());
                    pValues.put(summary, program.getSummary());
                    pValues.put(definition, program.getDefinition());
                    pValues.put(img, program.getImg());
                    pValues.put(href, program.getHref());
                    // Each programme must carry a channel, since its id is read here without a
                    // null check.
                    pValues.put(channelID, program.getChannel().getId());
                    pValues.put(endDate, Singleton.getGeneralDateFormat(context).format(program.getEndDate()));
                    long programId = db.insert(programsTable, null, pValues);
                    program.setId((int) programId);
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return programList;
    }

    /**
     * Updates only the definition column of the row whose _id equals the program's id, so the
     * programme must have come from savePrograms or findProgramsByChannel. If no row matches,
     * nothing changes, and the same object is returned either way.
     */
    public Program updateDefinition(Program program) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            ContentValues pValues = new ContentValues();
            pValues.put(definition, program.getDefinition());
            db.update(programsTable, pValues, tablesID + "=" + program.getId(), null);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return program;
    }

    /**
     * For each element, it builds the href by adding a fixed site prefix to the trimmed href
     * attribute. It takes the text of the first media-box-time and media-box-name children, or an
     * empty string when a child is absent. Stored programmes that match all three exactly are
     * collected. Results keep element order, carry no row id, and load each channel again with
     * findChannelByID.
     */
    public List<Program> findProgramsByHrefStartHourName(List<Element> elements) {
        List<Program> programList = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            String name = "";
            String startHourVar = "";
            String hrefAddress = "http://www.hurriyet.com.tr" + elements.get(i).attr("href").trim();

            Elements startHours = elements.get(i).getElementsByClass("media-box-time");
            Elements namesElements = elements.get(i).getElementsByClass("media-box-name");
            // jsoup returns an empty Elements when nothing matches, so the size check decides
            // whether an empty string is used.
            if (startHours != null && startHours.size() > 0) {
                startHourVar = startHours.get(0).text().trim();
            }

            if (namesElements != null && namesElements.size() > 0) {
                name = namesElements.get(0).text().trim();
            }
            final String query = "SELECT * FROM " + programsTable
                    + " WHERE " + href + " = ? AND " + startHour
                    + " = ? AND " + tablesNameColumn + " = ?";

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, new String[]{hrefAddress, startHourVar, name});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Column 10 is the stored channelID; the channel can be null if that id no
                        // longer exists.
                        Channel channel = findChannelByID(cursor.getInt(10));

                        Program program = new Program(cursor.getString(1),
                                Singleton.getGeneralDateFormat(context).parse(cursor.getString(2)), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5),
                                cursor.getString(6), cursor.getString(7),
                                cursor.getString(8), cursor.getString(9), channel,
                                Singleton.getGeneralDateFormat(context).parse(cursor.getString(11)));

                        programList.add(program);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());

                    cursor.close();
                } else {
                    cursor.close();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return programList;
    }
}
