/*
 * Keeps the game's SQLite store of national teams, competitions, per-competition team standings
 * and fixtures, and maps their rows into TeamPreferences, CompetitionDB, CompetitionTeamDB and
 * GameDB objects. Callers construct the helper, call createDataBase and then openDataBase, which
 * sets the single connection that every query and update here uses; createCompetition then builds
 * the tables and seeds 32 teams. insertCompetition writes a competition row and one standings row
 * per team, then its fixtures through createGames for type 1 or createCupGames otherwise, both
 * ending in generarPartido; createCupNextGames adds later cup rounds. Read methods map cursor
 * columns by position and fetch each team with selectTeam.
 */
package com.solvoza.android.strikersoccer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

 /**
  * Extends SQLiteOpenHelper mainly to create and close the file; since onCreate and onUpgrade are
  * empty, the schema comes from createCompetition and all queries run on myDataBase rather than on
  * the helper's own connection.
  */
 public class DataBaseHelper extends SQLiteOpenHelper{
 
    //The Android's default system path of your application database.
    public static String DB_PATH = "";
    /**
     * Name handed to the helper for the database file and also used for the asset path db/soccer
     * in copyDataBase.
     */
    private static String DB_NAME = "soccer";

    /**
     * Connection opened by openDataBase; it stays null until then, so every select, insert, update
     * and delete below needs openDataBase to have run first.
     */
    private SQLiteDatabase myDataBase; 

    /**
     * Kept to reach the application assets in copyDataBase.
     */
    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {

    	// Version 1 with empty onCreate and onUpgrade means the helper never builds or migrates
    	// tables itself; the static DB_PATH set next is overwritten by every new helper instance.
    	super(context, DB_NAME, null, 1);

        // Obtiene el path del fichero db en funcion de si la app está en internal memory o external memory
    	DB_PATH = context.getDatabasePath(DB_NAME).getPath();
    	
        this.myContext = context;
    }	
 
  /**
     * Creates an empty database on the system if it doesn't exist yet.
     * */
    public void createDataBase() throws IOException{
    	
    	// checkDataBase reports true whenever the file at DB_PATH can be opened, so an existing
    	// file is never recreated here.
    	boolean dbExist = checkDataBase();
    	 
    	if(!dbExist){

    		//By calling this method an empty database will be created into the default system path
        	//of your application.
        	this.getReadableDatabase();
 
        	// getReadableDatabase has just created an empty file, so this open-and-close only
        	// confirms it opens read-write; any failure is rethrown as an Error rather than the
        	// declared IOException.
        	try {
 
    			SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE).close();
 
    		} catch (Exception e) {
 
        		throw new Error("Error copying database");
 
        	}
    	}
    }
    
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
    	Cursor c;
 
    	try {
    		// If no file exists this throws SQLiteException and checkDB stays null; if it opens
    		// but the teams query below throws, the catch still leaves checkDB set, so the result
    		// depends only on whether the file opened.
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    		
    		// The cursor is never read; it is only closed.
    		c = checkDB.query("teams",new String[] {"_id","name","shirt_type","r1","g1","b1","r2","g2","b2","id_tactics","raza"}, null, null, null, null, "name asc");
    		
    		if (c != null && !c.isClosed()) {
    			c.close();
    		}	
 
    	} catch(SQLiteException e){
 
    		//database does't exist yet.
 
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
 
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open("db/" + DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName = DB_PATH;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream and may fill less than the 1024-byte buffer, so only
    	// length bytes are written on each pass.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
 
    /**
     * Must run before any data method, since they all use myDataBase without checking it.
     */
    public void openDataBase() throws SQLException{
    	//Open the database    
    	String myPath = DB_PATH;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    @Override
	public synchronized void close() {
    	    // myDataBase is a different connection from the one getReadableDatabase opened, so
    	    // both are closed: this one first, then the helper's through super.close.
    	    if(myDataBase != null)
    		    myDataBase.close();

    	    super.close();
	}
 
	/**
	 * Left empty, so a fresh file has no tables until createCompetition runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
 
	/**
	 * Returns team names in ascending order; an empty table gives an empty list because
	 * moveToFirst returns false and the loop is skipped.
	 */
	public List<String> selectTeamNames() {
		
		List<String> data = new ArrayList<String>();
		Cursor c;
		
        c = myDataBase.query("teams",new String[] {"name"}, null, null, null, null, "name asc");
		
		if (c.moveToFirst()) {
			do {
				String name = c.getString(0);
		
				data.add(name);
		    } while(c.moveToNext());
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}	
		
        return(data);
	}
	
	/**
	 * Builds one TeamPreferences per team, name ascending; getInt indices 0 to 10 follow the
	 * projection order, so changing the column list means changing these indices too.
	 */
	public List<TeamPreferences> selectTeamPrefs() {
	
        List<TeamPreferences> data = new ArrayList<TeamPreferences>();
        Cursor c;
    
        c = myDataBase.query("teams",new String[] {"_id","name","shirt_type","r1","g1","b1","r2","g2","b2","id_tactics","raza"}, null, null, null, null, "name asc");
        
        if (c.moveToFirst()) {
            do {
            	TeamPreferences tp = new TeamPreferences();
            	
            	tp.team_id = c.getInt(0);
                tp.name = c.getString(1);
                tp.camiseta = c.getInt(2);
                tp.r1 = c.getInt(3);
                tp.g1 = c.getInt(4);
                tp.b1 = c.getInt(5);
                tp.r2 = c.getInt(6);
                tp.g2 = c.getInt(7);
                tp.b2 = c.getInt(8);
                tp.tactica = c.getInt(9);
                tp.raza = c.getInt(10);

                data.add(tp);
            } while(c.moveToNext());
        }
        
		if (c != null && !c.isClosed()) {
			c.close();
		}	
		
        return(data);
    }

	/**
	 * Keeps the id_team of the last row flagged controlado=1 for the competition, or 0 when there
	 * is none.
	 */
	public int getControledIDTeam(int id_comp) {
		Cursor c;
		int id=0;
		
        c = myDataBase.query("competition_teams2",new String[] {"id_team"}, "id_comp=? and controlado=1",new String[] {""+id_comp}, null, null, null);
        
        if (c.moveToFirst()) {
            do 
            	id = c.getInt(0);
            while(c.moveToNext());
        }
        
       	if (c != null && !c.isClosed()) {
			c.close();
		}	

        return(id);
    }
	
	/**
	 * Returns the rival level stored by insertTeamCompetition (1, 2 or 3), or 0 when the pair has
	 * no row; the composite primary key allows at most one row.
	 */
	public int getCompetitionRivalLevel(int id_comp,int id_team) {
		Cursor c;
		int level=0;
		
        c = myDataBase.query("competition_teams2",new String[] {"level"}, "id_comp=? and id_team=?",new String[] {""+id_comp,""+id_team}, null, null, null);
        
        if (c.moveToFirst()) {
            do 
            	level = c.getInt(0);
            while(c.moveToNext());
        }
        
       	if (c != null && !c.isClosed()) {
			c.close();
		}	

        return(level);
    }
	
	/**
	 * A null projection returns every column in table order, which loadCompetitionTeamDBCursor
	 * reads by position; returns null when no row matches.
	 */
	public CompetitionTeamDB getCompetitionTeam(int id_comp,int id_team) {
		Cursor c;
		CompetitionTeamDB comp=null;
		
        c = myDataBase.query("competition_teams2",null, "id_comp=? and id_team=?",new String[] {""+id_comp,""+id_team}, null, null, null);
        
        if (c.moveToFirst()) {
            do {
            	comp=loadCompetitionTeamDBCursor(c);
            	
            } while(c.moveToNext());
        }		
        
       	if (c != null && !c.isClosed()) {
			c.close();
		}	

        return(comp);
    }
	
	/**
	 * Returns a TeamPreferences with default field values, not null, when no team has this id; _id
	 * is the primary key, so at most one row is read.
	 */
	public TeamPreferences selectTeam(int id) {
		
        TeamPreferences tp = new TeamPreferences();
        Cursor c;
    
        c = myDataBase.query("teams",new String[] {"_id","name","shirt_type","r1","g1","b1","r2","g2","b2","id_tactics","raza"}, "_id=?",new String[] {""+id}, null, null, "name asc");
        
        if (c.moveToFirst()) {
            do {
            	tp.team_id = c.getInt(0);
                tp.name = c.getString(1);
                tp.camiseta = c.getInt(2);
                tp.r1 = c.getInt(3);
                tp.g1 = c.getInt(4);
                tp.b1 = c.getInt(5);
                tp.r2 = c.getInt(6);
                tp.g2 = c.getInt(7);
                tp.b2 = c.getInt(8);
                tp.tactica = c.getInt(9);
                tp.raza = c.getInt(10);

            } while(c.moveToNext());
        }
		
        if (c != null && !c.isClosed()) {
			c.close();
		}	
        
        return (tp);
    }

	/**
	 * Writes colours, name, shirt type and raza for the row whose _id equals team_id; id_tactics
	 * is not written, so a changed tactica is not saved.
	 */
	public void updateTeamPrefs(TeamPreferences tp){

 	    ContentValues cv = new ContentValues();
 	    
		cv.put("r1",tp.r1);
		cv.put("g1",tp.g1);
		cv.put("b1",tp.b1);
		cv.put("r2",tp.r2);
		cv.put("g2",tp.g2);
		cv.put("b2",tp.b2);
		cv.put("name",tp.name);
		cv.put("shirt_type",tp.camiseta);
		cv.put("raza",tp.raza);
	
		myDataBase.update("teams", cv, "_id=?",new String[] {""+tp.team_id});
	
	}
	
	/**
	 * Every statement is guarded by "if not exists" or "insert or ignore", so repeat calls keep
	 * existing rows, including teams edited by updateTeamPrefs, since their _id values already
	 * exist.
	 */
	public void createCompetition() {
		
		myDataBase.execSQL("create table if not exists 'android_metadata' ('locale' TEXT DEFAULT 'en_US');");

		myDataBase.execSQL("create table if not exists teams (_id integer primary key, name text, shirt_type integer, r1 integer, g1 integer, b1 integer, r2 integer, g2 integer, b2 integer, id_tactics integer, raza integer);");

		myDataBase.execSQL("insert or ignore into teams values(1,'Algeria',5,255,255,255,0,191,96,4,50);");
		myDataBase.execSQL("insert or ignore into teams values(2,'Argentina',3,255,255,255,1,186,255,3,85);");
		myDataBase.execSQL("insert or ignore into teams values(3,'Australia',2,0,64,68,255,190,0,1,50);");
		myDataBase.execSQL("insert or ignore into teams values(4,'Belgium',5,255,0,0,255,0,21,10,71);");
		myDataBase.execSQL("insert or ignore into teams values(5,'Bosnia-Herz.',5,48,0,255,23,0,255,1,53);");
		myDataBase.execSQL("insert or ignore into teams values(6,'Brazil',5,246,233,24,46,142,30,11,60);");
		myDataBase.execSQL("insert or ignore into teams values(7,'Cameroon',4,0,128,0,255,0,0,5,5);");
		myDataBase.execSQL("insert or ignore into teams values(8,'Chile',5,255,10,10,10,10,255,4,85);");
		myDataBase.execSQL("insert or ignore into teams values(9,'Colombia',5,255,250,0,255,255,255,6,39);");
		myDataBase.execSQL("insert or ignore into teams values(10,'Costa Rica',5,255,0,0,28,0,255,5,34);");
		myDataBase.execSQL("insert or ignore into teams values(11,'Cote d''Ivoire',4,255,128,0,0,128,0,6,5);");
		myDataBase.execSQL("insert or ignore into teams values(12,'Croatia',1,255,0,0,255,255,255,10,62);");
		myDataBase.execSQL("insert or ignore into teams values(13,'Ecuador',5,238,249,0,0,0,128,5,39);");
		myDataBase.execSQL("insert or ignore into teams values(14,'England',5,255,255,255,0,0,0,9,50);");
		myDataBase.execSQL("insert or ignore into teams values(15,'France',5,36,68,188,255,255,255,11,40);");
		myDataBase.execSQL("insert or ignore into teams values(16,'Germany',2,255,255,255,0,0,0,2,80);");
		myDataBase.execSQL("insert or ignore into teams values(17,'Ghana',3,255,0,0,255,255,0,7,0);");
		myDataBase.execSQL("insert or ignore into teams values(18,'Greece',5,255,255,255,0,0,128,3,70);");
		myDataBase.execSQL("insert or ignore into teams values(19,'Honduras',2,255,255,255,0,128,0,1,80);");
		myDataBase.execSQL("insert or ignore into teams values(20,'Iran',2,238,238,238,255,4,0,7,38);");
		myDataBase.execSQL("insert or ignore into teams values(21,'Italy',5,31,106,209,255,255,255,10,65);");
		myDataBase.execSQL("insert or ignore into teams values(22,'Japan',1,0,0,128,255,255,255,2,70);");
		myDataBase.execSQL("insert or ignore into teams values(23,'Korea Republic',6,234,0,58,255,0,64,3,70);");
		myDataBase.execSQL("insert or ignore into teams values(24,'Mexico',4,0,170,85,255,0,0,2,70);");
		myDataBase.execSQL("insert or ignore into teams values(25,'Netherlands',5,247,124,3,247,124,3,11,90);");
		myDataBase.execSQL("insert or ignore into teams values(26,'Nigeria',6,128,0,0,255,255,255,8,0);");
		myDataBase.execSQL("insert or ignore into teams values(27,'Portugal',5,210,14,14,46,142,30,9,80);");
		myDataBase.execSQL("insert or ignore into teams values(28,'South Africa',5,144,0,0,146,0,0,0,41);");
		myDataBase.execSQL("insert or ignore into teams values(29,'Spain',5,210,14,14,11,26,99,9,70);");
		myDataBase.execSQL("insert or ignore into teams values(30,'Switzerland',5,255,255,255,255,0,0,0,70);");
		myDataBase.execSQL("insert or ignore into teams values(31,'USA',5,255,255,255,0,0,0,0,50);");
		myDataBase.execSQL("insert or ignore into teams values(32,'Uruguay',5,41,156,199,0,0,0,7,85);");
		
		// loadCompetitionDBCursor reads these seven columns by position, so their order here must
		// match it.
		myDataBase.execSQL("create table if not exists competitions (id integer primary key autoincrement, type integer, number_teams integer, active integer, name text, jornada integer, difficulty_level integer);");
		
		// loadCompetitionTeamDBCursor reads columns 0 to 12 by position in this order; the key on
		// (id_comp, id_team) allows one standings row per team per competition.
		myDataBase.execSQL("create table if not exists competition_teams2 (id_comp integer, id_team integer, puntos integer, jugados integer, ganados integer, empatados integer, perdidos integer, goles_favor integer, goles_contra integer, activo integer, controlado integer, increment integer, level integer, constraint pk primary key(id_comp,id_team));");
		
		// getLeagueGames and DebugGames read these nine columns by position 0 to 8.
		myDataBase.execSQL("create table if not exists competition_games (id integer primary key autoincrement, id_team_a integer, id_team_b integer, id_comp integer, jornada integer, jugado integer, goles_a integer, goles_b integer, ganador_penaltis integer);");
		
	}

	/**
	 * Stores the competition, its standings rows and its first fixtures; level picks the odds of
	 * each rival level in insertTeamCompetition.
	 */
	public void insertCompetition(CompetitionDB comp,List<TeamPreferences> teams,TeamPreferences controlled_team,int level) {

        int id, i, equipos[];
  		ContentValues values;
  		
  		values = new ContentValues();
  		
   		values.put( "type", comp.type);
   		values.put( "number_teams", comp.number_teams);
   		values.put( "active", comp.active ? 1: 0);
   		values.put( "name", comp.name);
   		values.put( "jornada", comp.jornada);
   		values.put( "difficulty_level", comp.difficulty_level);
   		

		// insert returns the new row id as a long, or -1 on failure; the int cast becomes the
		// id_comp for every standings and game row.
		id = (int)myDataBase.insert( "competitions", null, values );

		
		// One slot for the controlled team plus one for each entry in teams.
		equipos = new int[(teams.size()+1)];
		
		i = 0;
		// The controlled team is written first with controlado 1, so equipos[0] holds its id;
		// every entry of teams gets controlado 0.
		insertTeamCompetition(controlled_team, id, 1, level);
		equipos[i]=controlled_team.team_id;
		i++;
		for(TeamPreferences tp : teams) {
			insertTeamCompetition(tp, id, 0, level);
			equipos[i]=tp.team_id;
			i++;
		}
 
		// Type 1 builds a double round robin; any other type builds a cup's first round, and
		// createCupGames shuffles equipos in place.
		if (comp.type == 1) {
  		  createGames(equipos.length, id, equipos);
		} else
		   createCupGames(equipos.length, id, equipos);
	}

	/**
	 * Positions 0 to 12 follow the competition_teams2 create order, so the cursor must come from a
	 * query with a null projection; each call also runs one selectTeam query.
	 */
	public CompetitionTeamDB loadCompetitionTeamDBCursor(Cursor c) {

		CompetitionTeamDB comp = new CompetitionTeamDB();

		comp.id_comp = c.getInt(0);
		comp.id_team = c.getInt(1);
		comp.puntos = c.getInt(2);
		comp.jugados = c.getInt(3);
		comp.ganados = c.getInt(4);
		comp.empatados = c.getInt(5);
		comp.perdidos = c.getInt(6);
		comp.goles_favor = c.getInt(7);
		comp.goles_contra = c.getInt(8);
		comp.activo = c.getInt(9);
		comp.controlado = c.getInt(10);                
		comp.increment = c.getInt(11);                
		comp.level = c.getInt(12);     
		
		comp.team = selectTeam(comp.id_team);			

		return comp;
	}

	/**
	 * Writes results and increment for one (id_comp, id_team) row; activo, controlado and level
	 * stay as inserted.
	 */
	public void updateCompetitionTeam(CompetitionTeamDB comp) {

		ContentValues cv = new ContentValues();
		
		cv.put( "puntos", comp.puntos);
		cv.put( "jugados", comp.jugados);
		cv.put( "ganados", comp.ganados);
		cv.put( "empatados", comp.empatados);
		cv.put( "perdidos", comp.perdidos);
		cv.put( "goles_favor", comp.goles_favor);
		cv.put( "goles_contra", comp.goles_contra);
		cv.put( "increment", comp.increment);


		myDataBase.update("competition_teams2", cv, "id_comp=? and id_team=?",new String[] {""+comp.id_comp, ""+comp.id_team});
		
	}	
	
	/**
	 * Saves a game's score, played flag and penalty winner by game id; teams and round are
	 * unchanged.
	 */
	public void updateGame(GameDB gam) {

		ContentValues cv = new ContentValues();
		
     	cv.put( "goles_a", gam.goles_a);
     	cv.put( "goles_b", gam.goles_b);
    	cv.put( "jugado", gam.jugado);
    	cv.put( "ganador_penaltis", gam.ganador_penaltis);

		myDataBase.update("competition_games", cv, "id=?",new String[] {""+gam.id});
		
	}    
	
	/**
	 * Only the current round number (jornada) is saved.
	 */
	public void updateCompetition(CompetitionDB comp) {

		ContentValues cv = new ContentValues();
		
		cv.put( "jornada", comp.jornada);


		myDataBase.update("competitions", cv, "id=?",new String[] {""+comp.id});
		
	}	
	
	public List<CompetitionTeamDB> getLeagueTeams(int competition_id) {
		
		List<CompetitionTeamDB> data = new ArrayList<CompetitionTeamDB>();
		Cursor c;
		
		// Ranks by points, then goal difference, then goals scored, then lower team id; with two
		// teams on 6 points, one at +3 difference ranks above one at +1, and a full tie goes to
		// the smaller id_team.
		c = myDataBase.query("competition_teams2",null, "id_comp=?",new String[] {""+competition_id}, null, null, "puntos desc, (goles_favor - goles_contra) desc, goles_favor desc, id_team asc");
		
		if (c.moveToFirst()) {
	        do {
	        	CompetitionTeamDB comp = loadCompetitionTeamDBCursor(c);

	            data.add(comp);
	        } while(c.moveToNext());
	    }
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
        return(data);		
	}		
	
	/**
	 * Uses the same ranking as getLeagueTeams and returns only its first row, or null when the
	 * competition has no teams.
	 */
	public CompetitionTeamDB getLeagueWinner(int competition_id) {

		CompetitionTeamDB win = null;
		Cursor c;
		
		c = myDataBase.query("competition_teams2",null, "id_comp=?",new String[] {""+competition_id}, null, null, "puntos desc, (goles_favor - goles_contra) desc, goles_favor desc, id_team asc");

		if (c.moveToFirst()) {
			win = loadCompetitionTeamDBCursor(c);
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		return(win);		
	}		
	

	/**
	 * Logs each game of a competition at error level under the tag STRIKER as id, round, played
	 * flag and both team ids; the GameDB objects and their selectTeam lookups are not kept.
	 */
	public void DebugGames(int id_comp) {
		
		Cursor c;
		
		c = myDataBase.query("competition_games",null, "id_comp=?",new String[] {""+id_comp}, null, null, null);

		if (c.moveToFirst()) {
			do{
				GameDB gam = new GameDB();
				
				gam.id = c.getInt(0);
	         	gam.id_team_a = c.getInt(1);
	         	gam.id_team_b = c.getInt(2);
	         	gam.id_comp = c.getInt(3);
	         	gam.jornada = c.getInt(4);
	         	gam.jugado = c.getInt(5);
	         	gam.goles_a = c.getInt(6);
	         	gam.goles_b = c.getInt(7);
	         	gam.ganador_penaltis = c.getInt(8);
	         	
	         	gam.team_a = selectTeam(gam.id_team_a);
	         	gam.team_b = selectTeam(gam.id_team_b);				

	            Log.e("STRIKER",""+gam.id+" "+gam.jornada+" "+gam.jugado+" "+gam.id_team_a+" "+gam.id_team_b);
	        } while(c.moveToNext());
	    }
	
		if (c != null && !c.isClosed()) {
			c.close();
		}
	

	}

	/**
	 * Returns the games of one round with both teams loaded, in table order; two extra selectTeam
	 * queries run per game.
	 */
	public List<GameDB> getLeagueGames(int id_comp, int jornada) {
		
		List<GameDB> data = new ArrayList<GameDB>();
		Cursor c;
		
		c = myDataBase.query("competition_games",null, "id_comp=? and jornada=?",new String[] {""+id_comp,""+jornada}, null, null, null);

		if (c.moveToFirst()) {
			do{
				GameDB gam = new GameDB();
				
				gam.id = c.getInt(0);
	         	gam.id_team_a = c.getInt(1);
	         	gam.id_team_b = c.getInt(2);
	         	gam.id_comp = c.getInt(3);
	         	gam.jornada = c.getInt(4);
	         	gam.jugado = c.getInt(5);
	         	gam.goles_a = c.getInt(6);
	         	gam.goles_b = c.getInt(7);
	         	gam.ganador_penaltis = c.getInt(8);
	         	
	         	gam.team_a = selectTeam(gam.id_team_a);
	         	gam.team_b = selectTeam(gam.id_team_b);				

	            data.add(gam);
	        } while(c.moveToNext());
	    }
	
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
        return(data);		
	}		
	
	/**
	 * Adds one standings row with zeroed statistics, activo 1, and a rival level drawn at random
	 * with odds set by the difficulty level.
	 */
	private void insertTeamCompetition(TeamPreferences tp, long competition_id,int controlado, int level) {
		
  		ContentValues values;
  		int maxeasy, maxmedium, l;
  		Random r = new Random();
  		
  		
  		// the difficulty level sets how likely each rival level is
  		if (level == 1) {
  			// Level 1: draws 1 to 7 give level 1, 8 gives level 2, 9 gives level 3, odds 7/9, 1/9,
  			// 1/9.
  			maxeasy = 7;
  			maxmedium = 8;
  		}else
  		if (level == 2) {
  			// Level 2: draws 1 to 3, 4 to 6 and 7 to 9 give levels 1, 2 and 3, one third each.
  			maxeasy = 3;
  			maxmedium = 6;
  		} else {
  			// Any other level: 1 gives level 1, 2 gives level 2, and 3 to 9 give level 3, so 7/9
  			// of rivals are level 3.
  			maxeasy = 1;
  			maxmedium = 2;
  		}

  		values = new ContentValues();
  		values.put( "id_comp", competition_id);
  		values.put( "id_team", tp.team_id);
  		values.put( "puntos", 0);
  		values.put( "jugados", 0);
  		values.put( "ganados", 0);
  		values.put( "empatados", 0);
  		values.put( "perdidos", 0);
  		values.put( "goles_favor", 0);
  		values.put( "goles_contra", 0);
   		values.put( "activo", 1);
   		values.put( "controlado", controlado);
   		values.put( "increment", 0);
   		
   		// nextInt(9) yields 0 to 8, so l is 1 to 9 before being bucketed.
   		l = r.nextInt(9)+1;
   		if (l <= maxeasy) {
   			l = 1;
   		} else if(l <= maxmedium) {
   			l = 2; 
   		} else {
   			l=3;
   		}
   		values.put( "level", l);   		

  		myDataBase.insert("competition_teams2", null, values);
		   		

	}
	
	/**
	 * Removes the competition row, its standings and its games with three separate deletes on the
	 * same id.
	 */
	public void deleteCompetition(int id) {
		
		myDataBase.delete("competitions", "id=?",new String[] {""+id});
		myDataBase.delete("competition_teams2", "id_comp=?",new String[] {""+id});
		myDataBase.delete("competition_games", "id_comp=?",new String[] {""+id});

	}
	
   private CompetitionDB loadCompetitionDBCursor(Cursor c) {
	   
  	  	CompetitionDB comp = new CompetitionDB();
		
  	  	comp.id = c.getInt(0);
  	  	comp.type = c.getInt(1);
  	  	comp.number_teams = c.getInt(2);
  	  	// active is stored as 1 or 0 by insertCompetition, so only 1 reads back as true.
  	  	comp.active = (c.getInt(3) == 1);
  	  	comp.name = c.getString(4);
  	  	comp.jornada = c.getInt(5);
  	  	comp.difficulty_level = c.getInt(6);
  	  	
		return comp;
   }
	
	/**
	 * Lists every competition in creation order, ascending by autoincrement id.
	 */
	public List<CompetitionDB> selectCompetitions() {
		
		List<CompetitionDB> data = new ArrayList<CompetitionDB>();
		Cursor c;
		
		c = myDataBase.query("competitions",null, null,null, null, null, "id asc");
		
		if (c.moveToFirst()) {
	        do {
	        	CompetitionDB comp = loadCompetitionDBCursor(c);
	        	
	            data.add(comp);
	        } while(c.moveToNext());
	    }
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
        return(data);		
	}	

	/**
	 * Returns the competition with this id, or null when none exists.
	 */
	public CompetitionDB getCompetitionDB(int id) {

		CompetitionDB comp = null;
		Cursor c;
		
		c = myDataBase.query("competitions",null, "id=?",new String[] {""+id}, null, null, null);

		if (c.moveToFirst()) {
			do {
				comp = loadCompetitionDBCursor(c);
			} while(c.moveToNext());
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		return(comp);		
	}	
	

	/**
	 * Writes a double round robin for n teams, n even; id_equipos[k] is the team held in local
	 * slot k+1, so calendario[x][y] = r means slot x+1 hosts slot y+1 in round r.
	 */
	public void createGames(int n, int id_comp, int[] id_equipos) {
		
	    // The rotation needs two slots per row; with n = 2 it would pair slot 1 against itself, so
	    // that case writes its two legs directly at the end.
	    if (n != 2) {
	    	
	    	int i, j, k, aux1, aux2;
	    	int jornadas;
	    	
	        jornadas = (n - 1) * 2;
	        int []array1 = new int[n];
	        int []array2 = new int[n];
	        int [][] calendario = new int [n][n];
	        int [] equipos = new int[n];      
	          
	        for( i = 0; i < n; i++){
		          equipos[i]=(i+1);          
	        }
	          
	        for( k = 0; k < n; k++) {
		         for( j = 0; j < n; j++) {
			          calendario[k][j] = 0;
		        }
	        }
	        
	        // Fills array1 with slots 1..n/2 and array2 with n down to n/2+1; for n = 4 this gives
	        // array1 [1,2] and array2 [4,3].
	        for( i = 0; i < n/2; i++) {
                array1[i] = equipos[i];  
                           
            }
            i--;
            array2[i] = equipos[i+1];
            while(i > 0) {
               array2[i-1] = array2[i] + 1;
               i--;
            }                    
                            
            // round-robin rotation: every pass of this loop builds one jornada
            i=0;
            j=1;
            k=1;
            aux1=array1[1];
            // Each pass is one first-leg round i from 1 to n-1: array1[0] stays fixed while the
            // other slots rotate one place around both rows.
            while( i < n - 1) {
                i++;//jornada
                // The last slot of array1 moves to the end of array2, and the first slot of array2
                // moves into array1[1].
                aux1=array1[n/2 - 1];
                j=0;
                aux2=array2[j];
                for( j = n/2 - 1; j > 0; j--) { 
                    array1[j] = array1[j-1];
                } 
                array1[j+1] = aux2; 
                for(j = 0; (j >= 0) && (j < n/2 - 1); j++) {
                    array2[j] = array2[j+1]; // primer elemento array queda libre                                              
                }                
                array2[j] = aux1;
                // Pairs array1[j] with array2[j]; even rounds give array1 the home game in round i
                // and the return in round n-1+i, odd rounds swap sides. For n = 4 the rounds are
                // 3v1 and 2v4, then 1v2 and 3v4, then 4v1 and 3v2, and rounds 4 to 6 mirror them.
                for(j = 0; j < n/2; j++) {                     
                    if(i % 2 ==0) {
                        calendario[array1[j]-1][ array2[j]-1]= i;
                        calendario[ array2[j]-1][array1[j]-1]= n - 1 + i;
                        }
                       else {    
                            calendario[array1[j]-1][ array2[j]-1]= n - 1 + i;
                           calendario[ array2[j]-1][array1[j]-1]= i;
                        }                             
                            }                                                            
                    
                            } 	
                            
            // Games are inserted row by row of calendario, not round by round; zero cells mark no
            // game, including each team against itself.
            for(k=0; k < n; k++){

                for(j = 0; j < n ; j++){
                        int l = calendario[k][j];
                        int aux_equipos_k = id_equipos[equipos[k]-1];
                        int aux_equipos_j = id_equipos[equipos[j]-1];
                        if(l > 0) {  
                        	     generarPartido(aux_equipos_k,aux_equipos_j, id_comp, l);
                        }
                    }    
            } 
	        
	     
	    } if (n == 2) {
	    	
	    	// Home and away legs in rounds 1 and 2.
	    	generarPartido(id_equipos[0],id_equipos[1],id_comp,1);
	    	generarPartido(id_equipos[1],id_equipos[0],id_comp,2);
	      
	    }
	

	}
	/**
	 * Builds a cup's first round by shuffling the team ids in place and pairing the first half
	 * with the second.
	 */
	private void createCupGames(int n, int id_comp, int[] id_equipos) {
	
        int a, b, aux, i;
        Random r = new Random();

        // 2n swaps of random positions, which may coincide and leave a swap with no effect.
        for (i = 0; i < n*2; i++) {
        	a = r.nextInt(n);
        	b = r.nextInt(n);
        	
        	aux = id_equipos[a];
        	id_equipos[a] = id_equipos[b];
        	id_equipos[b] = aux;
        }
        
        
        // Pairs position i with position n/2+i in round 1; for 8 teams that is 0 v 4, 1 v 5, 2 v 6
        // and 3 v 7.
        for(i = 0 ; i < n/2; i++)
        	generarPartido(id_equipos[i],id_equipos[(n/2)+i], id_comp, 1);        
        
           
		
	}	
	
	/**
	 * Pairs consecutive entries (0 with 1, 2 with 3, and so on) as games of the given round; the
	 * array length must be even, or equipos_pasan[i+1] runs past the end.
	 */
	public void createCupNextGames(int[] equipos_pasan, int id_comp, int jornada) {
        int i,n;
        
        n = equipos_pasan.length;
          
        for(i = 0 ; i < n; i+=2) {
        	generarPartido(equipos_pasan[i],equipos_pasan[i+1], id_comp, jornada);
        }
		
	}
	
	/**
	 * Inserts one unplayed game with id1 as team A, zero goals and ganador_penaltis 0; the game id
	 * comes from the autoincrement column.
	 */
	private void generarPartido(int id1,int id2, int id_comp, int jornada) {

		ContentValues values;


		values = new ContentValues();

		values.put( "id_team_a", id1);
		values.put( "id_team_b", id2);
		values.put( "id_comp", id_comp);
		values.put( "jornada", jornada);
		values.put( "jugado", 0);
		values.put( "goles_a", 0);
		values.put( "goles_b", 0);
		values.put( "ganador_penaltis", 0);

		
		myDataBase.insert("competition_games", null, values);



	}	
	
	
}
