/*
 * Wraps one SQLite database file for the game. open() builds a helper at schema version 6, and its
 * getWritableDatabase call runs onCreate on first use, or onUpgrade when the stored version is
 * older. Both paths load rows from the gamedata asset through seedGameData, which skips rows that
 * are already present. After open(), execute and query send raw SQL to the shared database handle,
 * and close() releases it.
 */
package kim.soo.puzzleroad.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import kim.soo.puzzleroad.util.AppUtils;
import kim.soo.puzzleroad.db.schema.GameTableSchema;

public class GameDatabase {
	
	private Context context;
	private String dbName = 
		"puzzleroad.db";
	/**
	 * Null until open() runs; execute and query both use it, so open() must be called first.
	 */
	private SQLiteDatabase database;
	
	private 	DbOpenHelper helper;
	
	private class DbOpenHelper extends SQLiteOpenHelper {
				
		public DbOpenHelper(Context context, 
			String name, SQLiteDatabase.CursorFactory factory,
			int version) {
			super(context, name, factory, version);
			AppUtils.logDebug("pr_main", "DatabaseHelper here11---");
		}
		
		/**
		 * Removes levels 11 through 20, both ends included because SQL between is inclusive.
		 * Callers reseed right after, so those levels come back from the asset's current contents.
		 */
		public void deleteStaleLevels(SQLiteDatabase database) {
			database.execSQL(
				String.format(
					"delete from %s where f_level between 11 and 20",
					"t_game_data"
				)
			);
		}
		
		// Inserts each "level^@data" line of the gamedata asset unless that row already exists
		public void seedGameData(SQLiteDatabase database) {
			BufferedReader reader = null;
			SQLiteStatement stmt = null;
			
			try {
				reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open("gamedata"))
				);
				
				String sql = String.format(	
					"insert into %s (%s, %s, %s) " +
					"select ?, ?, %s " +
					"where not exists (select 'x' from %s where %s = ? and %s = ?)",
					"t_game_data",
					"f_level",
					"f_data", 
					"f_clear_yn",
					"'N'",
					"t_game_data",
					"f_level",
					"f_data"
				);
		
				AppUtils.logDebug("pr_sql", "sql[%s]", sql);
		
		    stmt = 	database.compileStatement(
					sql
				);
			
				String s;

		    while( (s = reader.readLine()) !=null ) {
		    	// Splits on the literal two-character separator; the caret is escaped because
		    	// split takes a regex. For example "12^@abc" gives level "12" and data "abc",
		    	// while "12^@" gives one field and is skipped, since split drops trailing empty
		    	// strings.
		    	String[] columns = s.split("\\^@");
		    	if (columns != null && columns.length == 2) {	
		    		String level = columns[0];
		    		String gameData = columns[1];
		    		stmt.bindString(1, level);
		    		stmt.bindString(2, gameData);
		    		stmt.bindString(3, level);
		    		stmt.bindString(4, gameData);
		    		// The where-not-exists clause makes this a no-op when the same level and data
		    		// pair is already stored, so seeding can run again over an existing table.
		    		stmt.execute();
				}
					
		    }
			}
			catch(Exception ex) {
				// Any failure ends the loop but is not rethrown, so rows inserted before it
				// remain.
				ex.printStackTrace();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			if (stmt != null) {
				stmt.close();
			}
    }
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(GameTableSchema.createSql);
			seedGameData(database);
		} 
		
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			AppUtils.logDebug("pr_main", "DbOpenHelper onUpgrade called!!");
			// Each branch matches a single old version; versions 3 to 5 drop levels 11-20 and reseed.
			if (oldVersion <= 2) {
				// Old versions lose all their rows, including clear flags, because the table is
				// rebuilt before seeding resets every row to 'N'.
				database.execSQL(String.format("drop table %s", "t_game_data"));
				database.execSQL(GameTableSchema.createSql);
				seedGameData(database);
			}
			if (oldVersion == 3) {
				deleteStaleLevels(database);
				seedGameData(database);
			}
			if (oldVersion == 4) {
				deleteStaleLevels(database);
				seedGameData(database);
			}	
			if (oldVersion == 5) {
				deleteStaleLevels(database);
				seedGameData(database);
			}
		}		
	}		
	
	public GameDatabase(Context context) {
		this.dbName = "puzzleroad.db"; 
		this.context = context;
	}
	
	public GameDatabase open() {
		// Version 6 is compared with the stored version: a lower stored value triggers onUpgrade,
		// and a new file triggers onCreate.
		helper = new DbOpenHelper(context, dbName, null, 6);
		database = helper.getWritableDatabase();
		AppUtils.logError("pr_main", "db open");
		return this;
	}
	
	public void execute(String sql) {
		database.execSQL(sql);
	}
	
	public Cursor query(String sql) {
		// Reopening builds a new helper. This only helps after open() has already run once,
		// because before that database is null.
		if (!database.isOpen()) {
			this.open();
		}
		return database.rawQuery(sql, null);
	}
	
	public void close() {
		AppUtils.logError("pr_main", "db close");
		database.close();
	}
	
}
