/*
 * Opens one process-wide SQLite connection through SQLiteOpenHelper at schema version 27 and keeps
 * it in a static field that callers read through getDatabase. A file with no schema is built
 * directly by createTables, and an older file is brought forward by onUpgrade's version steps.
 * dropAllTables reuses createTables, so a wiped file gets the same schema as a new one. Callers
 * must call open before getDatabase, which returns null before that, after a failed open and after
 * closeDatabase. The two string arrays are query projections for the messages and group chat
 * message tables.
 */
package unique.packagename;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatra.log.Log2;

public final class AppDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every static method; non-null only between a successful open and closeDatabase.
     */
    private static SQLiteDatabase database;

    private AppDatabase(final Context context) {
        // The file is named "data" and uses the default cursor factory; raising 27 makes the next
        // open of an existing file run onUpgrade with the old number.
        super(context, "data", null, 27);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // Runs only for a file with no schema, and builds the version-27 tables at once, so no
        // upgrade step runs for it.
        AppDatabase.createTables(db);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion);
        Log2.info();
        Log2.debug();
        // Each step runs when the upgrade crosses its version, so a file several versions behind
        // replays the steps in order, skipping columns an earlier step already created.
        if (oldVersion <= 10 && newVersion > 10) {
            Log2.verbose();
            // Files at 10 or older lose their messages rows here and get every current column at
            // once, which is why each later ALTER of messages requires oldVersion above 10.
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text, login text not null, raw_body text, starred integer default 0, archived integer default 0,forwarded integer default 0,api_att_id text not null default '');");
        }
        if (oldVersion <= 12 && oldVersion > 10 && newVersion > 12) {
            Log2.verbose();
            // An install at version 10 or older gets a messages table that already has login, so
            // this ALTER is skipped for it.
            db.execSQL("ALTER TABLE messages ADD COLUMN login text not null default ''");
        }
        if (oldVersion <= 13 && newVersion > 13) {
            Log2.verbose();
            // These tables get all current columns at once, so each later ALTER of a group chat
            // table requires oldVersion above 13 to avoid adding a duplicate column.
            db.execSQL("CREATE TABLE group_chat_messages (id integer primary key autoincrement, chat_id integer not null, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text, login text not null, chat_message_type integer not null , raw_body text, starred integer default 0, archived integer default 0,forwarded integer default 0,chat_message_mid integer default 0,api_att_id text not null default '');");
            db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer);");
            db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer);");
        }
        if (oldVersion <= 14 && newVersion > 14) {
            Log2.verbose();
            // SQLite only accepts an added NOT NULL column when it has a non-null default, so
            // existing contacts rows get the empty string.
            db.execSQL("ALTER TABLE contacts ADD COLUMN defoult_number text not null default ''");
        }

        if (oldVersion <= 15 && newVersion > 15) {
            Log2.verbose();
            db.execSQL("ALTER TABLE calllog ADD COLUMN group_id integer default 0");
            // Backfills group_id from the row whose rowid is one lower: no such row gives 0, the
            // same number copies that row's group_id, and a different number takes that row's
            // rowid. For example, row 3 with number B after row 2 with number A gets 3. A gap in
            // rowids makes the lookup NULL, so that row gets 0.
            db.execSQL("Update calllog set group_id =\n" +
                    "CASE WHEN \n" +
                    "\t(select  c1.number   FROM calllog  c1 where c1.rowid=calllog.rowid-1) IS NULL\n" +
                    "THEN \n" +
                    "\t'0'\n" +
                    "WHEN \n" +
                    "\t((select  c1.number   FROM calllog  c1 where c1.rowid=calllog.rowid-1 ) == calllog.number)\n" +
                    "THEN\n" +
                    "\t(select  c1.group_id   FROM calllog  c1 where c1.rowid=calllog.rowid-1)\n" +
                    "ELSE\t(select  c1.rowid   FROM calllog  c1 where c1.rowid=calllog.rowid-1)END;");

            // Same triggers as createTables, so upgraded and new files group later inserts the
            // same way.
            db.execSQL("CREATE TRIGGER calllog_tigger_from_id AFTER INSERT  ON calllog \n" +
                    "WHEN ((SELECT number FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) == new.number)\n" +
                    "BEGIN\n" +
                    "UPDATE calllog SET group_id=(SELECT group_id FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) WHERE (SELECT id FROM calllog ORDER BY id DESC LIMIT 1)=id ;\n" +
                    "END;");
            db.execSQL("CREATE TRIGGER calllog_tigger_from_group_id AFTER INSERT  ON calllog \n" +
                    "WHEN ((SELECT number FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) <> new.number)\n" +
                    "BEGIN\n" +
                    "UPDATE calllog SET group_id=(SELECT id FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) WHERE (SELECT id FROM calllog ORDER BY id DESC LIMIT 1)=id ;\n" +
                    "END;");
        }
        if (oldVersion <= 16 && oldVersion > 13 && newVersion > 16) {
            Log2.verbose();
            // Only files created at 14 to 16 reach this, because tables made at 13 or older
            // already include admin.
            db.execSQL("ALTER TABLE group_chat_members ADD COLUMN admin integer");
        }

        if (oldVersion <= 17 && newVersion > 17) {
            Log2.verbose();
            // Each ALTER is guarded by the version that recreated its table with raw_body already
            // present.
            if (oldVersion > 10) db.execSQL("ALTER TABLE messages ADD COLUMN raw_body text");
            if (oldVersion > 13) db.execSQL("ALTER TABLE group_chat_messages ADD COLUMN raw_body text");
        }

        if (oldVersion <= 18 && newVersion > 18) {
            Log2.verbose();
            // calllog is never recreated during an upgrade, so every file at 18 or older needs
            // this column.
            db.execSQL("ALTER TABLE calllog ADD COLUMN id_history integer default 0");
        }
        if (oldVersion <= 19 && oldVersion > 10 && newVersion > 19) {
            Log2.verbose();
            db.execSQL("ALTER TABLE messages ADD COLUMN archived integer default 0");
            Log2.verbose();
            db.execSQL("ALTER TABLE messages ADD COLUMN starred integer default 0");
        }

        if (oldVersion <= 20 && oldVersion > 13 && newVersion > 20) {
            Log2.verbose();
            db.execSQL("ALTER TABLE group_chat_messages ADD COLUMN archived integer default 0");
            Log2.verbose();
            db.execSQL("ALTER TABLE group_chat_messages ADD COLUMN starred integer default 0");
        }

        if (oldVersion <= 21 && newVersion > 21) {
            Log2.verbose();
            if (oldVersion > 13) db.execSQL("ALTER TABLE group_chat_messages ADD COLUMN forwarded integer default 0");
            if (oldVersion > 10) db.execSQL("ALTER TABLE messages ADD COLUMN forwarded integer default 0");
            Log2.verbose();
            if (oldVersion > 13) db.execSQL("ALTER TABLE group_chat_messages ADD COLUMN api_att_id text not null default ''");
            if (oldVersion > 10) db.execSQL("ALTER TABLE messages ADD COLUMN api_att_id text not null default ''");
        }
        if (oldVersion <= 22 && newVersion > 22) {
            Log2.verbose();
            // Created with every current column, including message_light_hex_text and mute_period,
            // so the steps below need to skip or tolerate these.
            db.execSQL("CREATE TABLE policies (identify text not null, type integer, enable_customNotification integer default 0, message_ringtone text, message_vibrate integer, message_popup_notification integer, message_light_hex_text text not null default '', call_ringtone text, call_vibrate integer, save_incoming_media integer default 0, mute integer, mute_but_notifications integer, background_image text, mute_period text);");
            db.execSQL("CREATE INDEX indetify_typee ON policies (identify, type) ");

        }

        if (oldVersion <= 23 && oldVersion > 13 && newVersion > 23) {
            Log2.verbose();
            db.execSQL("ALTER TABLE group_chat_messages ADD COLUMN chat_message_mid integer default 0");
        }

        if (oldVersion <= 25 && oldVersion > 21 && newVersion > 25) {
            try {
                Log2.verbose();
                // The lower bound above 21 keeps out files that got this table in the step for 22,
                // since those already have the column.
                db.execSQL("ALTER TABLE policies ADD COLUMN message_light_hex_text text not null default ''");
            } catch (Exception e) {
                Log2.error(); // fails when the table was created with this column already
            }
        }

        if (oldVersion <= 26 && newVersion > 26) {
            try {
                Log2.verbose();
                // There is no lower bound here, so a file that got policies in the step for 22
                // already has mute_period and lands in the catch.
                db.execSQL("ALTER TABLE policies ADD COLUMN mute_period text");
            } catch (Exception e) {
                Log2.error(); // fails when the table was created with this column already
            }
        }

        Log2.info();
    }

    /**
     * Only the first call builds the helper; while the field is set, later calls do nothing.
     * getWritableDatabase is where onCreate or onUpgrade runs. If it throws, the field stays null
     * and the next call tries again.
     */
    public static void open(final Context context) {
        if (null == AppDatabase.database) {
            try {
                AppDatabase.database = new AppDatabase(context).getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                Log2.error();
            }
        }
    }

    /**
     * Null until open succeeds and again after closeDatabase.
     */
    public static SQLiteDatabase getDatabase() {
        return AppDatabase.database;
    }

    /**
     * Does nothing when the database is not open. Dropping calllog and policies also drops their
     * triggers and index, so createTables can create them again without a name clash. The result
     * is an empty schema at version 27.
     */
    public static void dropAllTables() {
        if (null != AppDatabase.database) {
            final SQLiteDatabase db = AppDatabase.database;
            Log2.debug();
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS calllog");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("DROP TABLE IF EXISTS group_chat_messages");
            db.execSQL("DROP TABLE IF EXISTS group_chat_groups");
            db.execSQL("DROP TABLE IF EXISTS group_chat_members");
            db.execSQL("DROP TABLE IF EXISTS xmpp_messages");
            db.execSQL("DROP TABLE IF EXISTS vippie_numbers");
            db.execSQL("DROP TABLE IF EXISTS vippie_avatars");
            db.execSQL("DROP TABLE IF EXISTS policies");
            AppDatabase.createTables(db);
        }
    }

    /**
     * Clearing the field lets a later open build a fresh connection.
     */
    public static void closeDatabase() {
        if (null != AppDatabase.database) {
            AppDatabase.database.close();
            AppDatabase.database = null;
        }
    }

    /**
     * Each CREATE TABLE except xmpp_messages fails if the table exists, so this must only run on
     * an empty file or after dropAllTables. calllog must exist before its triggers, and policies
     * before its index.
     */
    private static void createTables(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts (key text not null, sip_number text, sip_login text, defoult_number text);");
        db.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, display_name text not null, date text, group_id integer default 0, id_history integer default 0);");
        db.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text, login text not null, raw_body text, starred integer default 0, archived integer default 0,forwarded integer default 0,api_att_id text not null default '');");
        db.execSQL("CREATE TABLE group_chat_messages (id integer primary key autoincrement, chat_id integer not null, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text, login text not null, chat_message_type integer not null , raw_body text, starred integer default 0, archived integer default 0,forwarded integer default 0,chat_message_mid integer default 0,api_att_id text not null default '');");
        db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer);");
        db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer);");
        db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, att_type text);");
        db.execSQL("CREATE TABLE vippie_numbers (id integer primary key autoincrement, phone_number text not null, vippie_number text not null, vippie_mark integer, vippie_id integer, vippie_os text);");
        db.execSQL("CREATE TABLE vippie_avatars (id integer primary key autoincrement, vippie_login text not null, avatar_last_change text not null, avatar_thumbnail_fialename text, avatar_filename text, downloaded text);");

        Log2.debug();
        // After each insert, this compares the new number with the row second from the top by id.
        // If they match, the new row copies that row's group_id, so id 5 with A after id 4 with A
        // in group 3 gets 3. For the first row the subquery is NULL, so neither trigger fires and
        // group_id stays 0.
        db.execSQL("CREATE TRIGGER calllog_tigger_from_id AFTER INSERT  ON calllog \n" +
                "WHEN ((SELECT number FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) == new.number)\n" +
                "BEGIN\n" +
                "UPDATE calllog SET group_id=(SELECT group_id FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) WHERE (SELECT id FROM calllog ORDER BY id DESC LIMIT 1)=id ;\n" +
                "END;");
        Log2.debug();
        // If the numbers differ, the new row's group_id is the previous row's id, so id 6 with B
        // after id 5 gets 5.
        db.execSQL("CREATE TRIGGER calllog_tigger_from_group_id AFTER INSERT  ON calllog \n" +
                "WHEN ((SELECT number FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) <> new.number)\n" +
                "BEGIN\n" +
                "UPDATE calllog SET group_id=(SELECT id FROM calllog ORDER BY id DESC LIMIT 1 OFFSET 1) WHERE (SELECT id FROM calllog ORDER BY id DESC LIMIT 1)=id ;\n" +
                "END;");

        db.execSQL("CREATE TABLE policies (identify text not null, type integer, enable_customNotification integer default 0, message_ringtone text, message_vibrate integer, message_popup_notification integer, message_light_hex_text text not null default '', call_ringtone text, call_vibrate integer, save_incoming_media integer default 0, mute integer, mute_but_notifications integer, background_image text, mute_period text);");
        db.execSQL("CREATE INDEX indetify_typee ON policies (identify, type) ");
    }

    /**
     * id is aliased to _id because Android cursor adapters need a column of that name; cursor
     * column indexes follow this order, not the table order.
     */
    public static final String[] messageColumns = new String[]{
            "id as _id",
            "address",
            "login",
            "body",
            "status",
            "date",
            "folder",
            "att_type",
            "delivery_conf_id",
            "raw_body",
            "archived",
            "starred",
            "forwarded",
            "api_att_id"
    };

    /**
     * Same _id alias; the order differs from messageColumns, so index positions are not shared
     * between the two.
     */
    public static final String[] groupChatMessageColumns = new String[]{
            "id as _id",
            "chat_id",
            "address",
            "body",
            "status",
            "date",
            "folder",
            "att_type",
            "delivery_conf_id",
            "login",
            "chat_message_type",
            "raw_body",
            "archived",
            "starred",
            "chat_message_mid",
            "forwarded",
            "api_att_id"
    };
}
