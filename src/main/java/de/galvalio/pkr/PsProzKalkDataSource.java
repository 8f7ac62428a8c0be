/*
 * Stores process calculations as rows of the SQLite table "prozesse", opened through
 * SQLiteDbhelper. open must be called before any insert, delete or query, because it sets the
 * database field those methods use. Every read selects the same eighteen columns in a fixed order
 * and maps each row to a PSprozKalk with cursorToProzess. Flags are stored as integers, where only
 * 1 means true, and amounts and percentages are stored as text that is parsed into BigDecimal.
 */
package de.galvalio.pkr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PsProzKalkDataSource 
{
	  // Database fields
	  private SQLiteDatabase database;
	  /**
	   * Helper that creates and opens the database; database stays null until open is called.
	   */
	  private SQLiteDbhelper dbhelper;

	  public PsProzKalkDataSource(Context context) 
	  {
	    dbhelper = new SQLiteDbhelper(context);
	  }

	  public void open() throws SQLException 
	  {
	    database = dbhelper.getWritableDatabase();
	  }

	  public void close() 
	  {
	    // Closes through the helper, which also closes the database obtained in open.
	    dbhelper.close();
	  }

	  /**
	   * Inserts one row from the given values and then reads it back by the id from insert, so the
	   * returned object carries the generated _id. Flags are passed as ints, e.g. 1 for true, and
	   * amounts as strings.
	   */
	  public PSprozKalk createProzess(String InStProzTitel, String InStProzDate, 
			  						String InStreitWert, int InKlager, int InKlagerMwst, 
			  						int InBeklagte, int InBeklagteMwst, int InVergleichKZ, 
			  						int InnRechweg1, int InnRechweg2, int InnRechweg3, 
			  						int InbVergleichFuerKlager, String InnVergleichsBetragStr, int InbVergleichKostenStreitGegeneineander, 
			  						int InnVergleichKostenStreitProzent, int InbVergleichKostenVerglGegeneineander, int InnVergleichKostenVerglProzent)
	  {
	    ContentValues values = new ContentValues();		
	    values.put("prozTitel", InStProzTitel);
	    values.put("prozDate", InStProzDate);
	    values.put("streitWert", InStreitWert);
	    values.put("nKlager", InKlager);
	    values.put("bKlagerMwSt", InKlagerMwst);
	    values.put("nBeklagte", InBeklagte);
	    values.put("bBeklagteMwSt", InBeklagteMwst);
	    values.put("vergleichKZ", InVergleichKZ);
	    values.put("nRechweg1", InnRechweg1);
	    values.put("nRechweg2", InnRechweg2);
	    values.put("nRechweg3", InnRechweg3);
	    values.put("bVergleichFuerKlager", InbVergleichFuerKlager);
	    values.put("nVergleichsBetragBeklagter", InnVergleichsBetragStr);
	    values.put("bVergleichKostenStreitGegeneineander", InbVergleichKostenStreitGegeneineander);
	    values.put("nVergleichKostenStreitProzent", InnVergleichKostenStreitProzent);
	    values.put("bVergleichKostenVerglGegeneineander", InbVergleichKostenVerglGegeneineander);
	    values.put("nVergleichKostenVerglProzent", InnVergleichKostenVerglProzent);
	    
	    // insert returns -1 on failure; the read-back then finds no row and cursorToProzess fails
	    // on the empty cursor.
	    long insertId = database.insert("prozesse", null, values);
	    // The column order must match the indexes 0 to 17 used in cursorToProzess.
	    Cursor cursor = database.rawQuery("SELECT _id, prozTitel, prozDate, streitWert, nKlager, bKlagerMwSt, nBeklagte, " + 
	    								  "bBeklagteMwSt, vergleichKZ, nRechweg1, nRechweg2, nRechweg3, bVergleichFuerKlager, " +
	    								  "nVergleichsBetragBeklagter, bVergleichKostenStreitGegeneineander, nVergleichKostenStreitProzent, " +
	    								  "bVergleichKostenVerglGegeneineander, nVergleichKostenVerglProzent " + 
	    								  "FROM prozesse WHERE _id = " + insertId + ";", null);
	    cursor.moveToFirst();
	    PSprozKalk newProzess = cursorToProzess(cursor);
	    cursor.close();
	    
	    return newProzess;
	  }

	  public void deleteProzess(PSprozKalk InPSprozKalk, long id) 
	  {
	    System.out.println("Prozess deleted with id: " + id);
	    // Deletes by _id only; the passed object plays no part in the delete.
	    database.delete("prozesse", "_id = " + id, null);
	  }

	  public List<PSprozKalk> getAllProzesse() 
	  {
	    List<PSprozKalk> prozesse = new ArrayList<PSprozKalk>();
	    Cursor cursor = database.rawQuery("SELECT _id, prozTitel, prozDate, streitWert, nKlager, bKlagerMwSt, nBeklagte, " + 
									      "bBeklagteMwSt, vergleichKZ, nRechweg1, nRechweg2, nRechweg3, bVergleichFuerKlager, " +
									      "nVergleichsBetragBeklagter, bVergleichKostenStreitGegeneineander, nVergleichKostenStreitProzent, " +
									      "bVergleichKostenVerglGegeneineander, nVergleichKostenVerglProzent " + 
									      "FROM prozesse;", null);

	    // On an empty table, moveToFirst finds no row and isAfterLast is already true, so an empty
	    // list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	PSprozKalk prozess = cursorToProzess(cursor);
	    	prozesse.add(prozess);
	        cursor.moveToNext();
	    }
	    cursor.close();
	    return prozesse;
	  }

	  public PSprozKalk getProcess(PSprozKalk InPSprozKalk, int InProcId) 
	  {
		  	Cursor cursor = database.rawQuery("SELECT _id, prozTitel, prozDate, streitWert, nKlager, bKlagerMwSt, nBeklagte, " + 
						  					"bBeklagteMwSt, vergleichKZ, nRechweg1, nRechweg2, nRechweg3, bVergleichFuerKlager, " +
						  					"nVergleichsBetragBeklagter, bVergleichKostenStreitGegeneineander, nVergleichKostenStreitProzent, " +
						  					"bVergleichKostenVerglGegeneineander, nVergleichKostenVerglProzent " + 
						  					"FROM prozesse WHERE _id ="+InProcId+";", null);
		  	// moveToNext from the initial position lands on the first and only matching row;
		  	// without a match, cursorToProzess fails.
		  	cursor.moveToNext();
		  	PSprozKalk prozess = cursorToProzess(cursor);
		  	cursor.close();
		  	return prozess;
	  }
	  
	  private PSprozKalk cursorToProzess(Cursor cursor) 
	  {
		    PSprozKalk prozess = new PSprozKalk();
		    
		    prozess.setId(cursor.getInt(0));
		    prozess.setProzTitel(cursor.getString(1));
		    prozess.setProzDate(cursor.getString(2));
		    // Text columns are parsed with new BigDecimal, which throws for null or non-numeric
		    // content, e.g. "1234.50" parses but "1.234,50" does not.
		    prozess.setStreitWert(new BigDecimal(cursor.getString(3)));	    
		    prozess.setnKlager(cursor.getInt(4));
		    // Any value other than 1, including 0, maps to false.
		    if(cursor.getInt(5)==1)
		    	prozess.setbKlagerMwSt(true);
		    else
		    	prozess.setbKlagerMwSt(false);
		    prozess.setnBeklagte(cursor.getInt(6));
		    if(cursor.getInt(7)==1)
		    	prozess.setbBeklagteMwSt(true);
		    else
		    	prozess.setbBeklagteMwSt(false);
		    prozess.setVergleichKZ(cursor.getInt(8));
		    prozess.setnRechweg1( cursor.getInt(9));
		    prozess.setnRechweg2(cursor.getInt(10));
		    prozess.setnRechweg3(cursor.getInt(11));
		    if(cursor.getInt(12)==1)
		    	prozess.setbVergleichFuerKlager(true);
		    else
		    	prozess.setbVergleichFuerKlager(false);
		    prozess.setnVergleichsBetragBeklagter(new BigDecimal(cursor.getString(13)));
		    
		    if(cursor.getInt(14)==1)
		    	prozess.setbVergleichKostenStreitGegeneineander(true);
		    else
		    	prozess.setbVergleichKostenStreitGegeneineander(false);
		    prozess.setnVergleichKostenStreitProzent(new BigDecimal(cursor.getString(15)));
		    if(cursor.getInt(16)==1)
		    	prozess.setbVergleichKostenVerglGegeneineander(true);
		    else
		    	prozess.setbVergleichKostenVerglGegeneineander(false);
		    prozess.setnVergleichKostenVerglProzent(new BigDecimal(cursor.getString(17)));
		    	    
		    return prozess;
		 }
}
