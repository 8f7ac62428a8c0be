/*
 * Defines the single SQLite table "prozesse", with the public constant names of its columns, and
 * creates it through Android's SQLiteOpenHelper. The framework calls onCreate when the database
 * file has no schema yet. It calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onUpgrade drops the table and rebuilds it empty, so every row saved under an
 * older version is lost.
 */
package de.galvalio.pkr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class SQLiteDbhelper extends SQLiteOpenHelper {
	
	public static final String TABLE_PROZESSE = "prozesse"; //Tabellenname!
	/**
	 * BaseColumns._ID is "_id", the key column name that Android's cursor adapters look for.
	 */
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_TITEL = "prozTitel";
	public static final String COLUMN_DATUM = "prozDate";
	public static final String COLUMN_STREITWERT = "streitWert";
	public static final String COLUMN_KLAEGER = "nKlager";
	public static final String COLUMN_KLAEGERVSTR = "bKlagerMwSt";
	public static final String COLUMN_BEKLAGTER = "nBeklagte";
	public static final String COLUMN_BEKLAGTERVSTR = "bBeklagteMwSt";
	
	public static final String COLUMN_VERGLEICHKZ = "vergleichKZ";
	public static final String COLUMN_RECHENWEG1 = "nRechweg1";
	public static final String COLUMN_RECHENWEG2 = "nRechweg2";
	public static final String COLUMN_RECHENWEG3 = "nRechweg3";

	
	/**
	 * These six columns come last in DATABASE_CREATE, after the three RECHENWEG columns, so they
	 * are also last in the table's column order.
	 */
	static public final String COLUMN_VERGLEICHFUERKLAGER = "bVergleichFuerKlager";
	static public final String COLUMN_VERGLEICHSBETRAGBEKLAGTER = "nVergleichsBetragBeklagter";
	static public final String COLUMN_VERGLEICHKOSTENSTREITGEGENEINEANDER = "bVergleichKostenStreitGegeneineander";
	static public final String COLUMN_VERGLEICHKOSTENSTREITPROZENT = "nVergleichKostenStreitProzent";
	static public final String COLUMN_VERGLEICHKOSTENVERGLGEGENEINEANDER = "bVergleichKostenVerglGegeneineander";
	static public final String COLUMN_VERGLEICHKOSTENVERGLPROZENT = "nVergleichKostenVerglProzent";

	
	private static final String DATABASE_NAME = "prozesse.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which deletes all stored rows.
	 */
	private static final int DATABASE_VERSION = 2;
	
	
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_PROZESSE 
			+ "( "
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_TITEL + " text not null, " 
			+ COLUMN_DATUM + " text not null, " 
			+ COLUMN_STREITWERT + " text not null, " 
			+ COLUMN_KLAEGER + " numeric not null, " 
			+ COLUMN_KLAEGERVSTR + " numeric not null, " 
			+ COLUMN_BEKLAGTER + " numeric not null, " 
			+ COLUMN_BEKLAGTERVSTR + " numeric not null, "
			
			+ COLUMN_VERGLEICHKZ + " numeric not null, "
			+ COLUMN_RECHENWEG1 + " numeric not null, "
			+ COLUMN_RECHENWEG2 + " numeric not null, "
			+ COLUMN_RECHENWEG3 + " numeric not null, "
			
			+ COLUMN_VERGLEICHFUERKLAGER + " numeric not null, "
			+ COLUMN_VERGLEICHSBETRAGBEKLAGTER + " text not null, "
			+ COLUMN_VERGLEICHKOSTENSTREITGEGENEINEANDER + " numeric not null, "
			+ COLUMN_VERGLEICHKOSTENSTREITPROZENT + " numeric not null, "
			+ COLUMN_VERGLEICHKOSTENVERGLGEGENEINEANDER + " numeric not null, "
			+ COLUMN_VERGLEICHKOSTENVERGLPROZENT + " numeric not null"
			
			+ ");";

	public SQLiteDbhelper(Context context) {
		// A null cursor factory means the default cursor class is used, and the database file is
		// opened only on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Every column except the id is declared not null, so each insert must give a value for
		// all of them or SQLite rejects the row.
		database.execSQL(DATABASE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteDbhelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when the table is missing, and onCreate then
		// builds an empty table with the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROZESSE);
		onCreate(db);
	}
}
