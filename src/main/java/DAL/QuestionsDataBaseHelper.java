package DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvazo.DataObjects.DBParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class QuestionsDataBaseHelper extends SQLiteOpenHelper{
   
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.torvazo/databases/";
 
    private static String DB_NAME = "questions_en.db3";
    private static QuestionsDataBaseHelper sInstance;
    
 

    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
    
   
    public static QuestionsDataBaseHelper getInstance(Context context) {

      // Use the application context, which will ensure that you 
      // don't accidentally leak an Activity's context.
      if (sInstance == null) {
    	  sInstance = new QuestionsDataBaseHelper(context.getApplicationContext());
      }
      return sInstance;
    }
    
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    private QuestionsDataBaseHelper(Context context) {
    	
    	super(context, DBParams.dbName , null, DBParams.dbVersion);
        this.myContext = context;
    }	
  
    
    
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{

    	try {
    	    	
    	boolean dbExist = checkDataBase();
    	
	    	if(dbExist)	    	{
	    		
				Log.i("torvazo","=============================");
				Log.i("torvazo","createDataBase - dbExist!!!!!!!");
				Log.i("torvazo","=============================");
			
	    		try {
	    			// An older file is upgraded here, while nothing holds it open, and keeps the new
	    			// version, so the helper's own open below does not run onUpgrade inside its transaction.
	    			SQLiteDatabase current = openDataBase();
	    			int version = current.getVersion();
	    			current.close();
	    			if (version > 0 && version < DBParams.dbVersion) {
	    				onUpgrade(current, version, DBParams.dbVersion);
	    				openDataBase().setVersion(DBParams.dbVersion);
	    				close();
	    			}
	    			this.getWritableDatabase();
	    			}
	    		catch (SQLiteException e)
	    		{
	    			String err = "";
	    			
	    			if (e.getMessage() == null)
	    				err = "copyDataBase no exception found";
	    			else
	    				err = e.getMessage();
	    			InsertException.InsertEx("getWritableDatabase: "+ err, myContext);
	    		}
	    		
	    	}
	    	else{
	     
	    		//By calling this method and empty database will be created into the default system path
	               //of your application so we are gonna be able to overwrite that database with our database.
	        	this.getReadableDatabase();
	       

	        	
	        	try {
	        		copyDataBase();
	        		}
	        	catch (IOException e){
	        		
	        		String err = "";
	        		if (e.getMessage() == null)
        				err = "copyDataBase no exception found";
        			else
        				err = e.getMessage();
	        		InsertException.InsertEx("copyDataBase: " + err, myContext);
	        		throw new Error("Error copying database");
	        	}
	    	}
		} catch (Exception e){
			String err = "";
    		if (e.getMessage() == null)
				err = "createDataBase no exception found";
			else
				err = e.getMessage();
    		InsertException.InsertEx("createDataBase: " + err, myContext);
			
		}
    	
    	
    }
 
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	
    	boolean checkdb = false;
    	try {
    	String myPath = this.myContext.getFilesDir().getAbsolutePath().replace("files", "databases")  + File.separator +  DBParams.dbName;
    	
    	File dbfile = new File(myPath);
    	checkdb = dbfile.exists();
    	
	    	}
    	catch(SQLiteException e){
 
    	}
 
    	return checkdb;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
    	
    	try {
    	
    	    if(DBParams.dbName.equals(""))
    		DBParams.SetDBParams(this.myContext);
    	    
       	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DBParams.dbName);

    	// Path to the just created empty db
    	String myPath = this.myContext.getFilesDir().getAbsolutePath().replace("files", "databases")  + File.separator +  DBParams.dbName;
    	
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(myPath);


    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}


	    	//Close the streams
	    	myOutput.flush();
	    	myOutput.close();
	    	myInput.close();
	    	
    	}
    	catch (IOException ex)  		  {
    		
    		String err = "";
			if (ex.getMessage() == null)
				err = "copyDataBase no exception found";
			else
				err = ex.getMessage();
    		
    		InsertException.InsertEx("copyDataBase: " + err, myContext);
    		throw ex;
		} 
		catch (Exception e) {
			String err = "";
    		if (e.getMessage() == null)
				err = "copyDataBase no exception found";
			else
				err = e.getMessage();
    		InsertException.InsertEx("copyDataBase: " + err, myContext);
		
		}
    	

    }
    

    public SQLiteDatabase openDataBase() throws SQLException{ 
    	if(DBParams.dbName.equals(""))
    		DBParams.SetDBParams(this.myContext);
    	
    	
    	//Open the database
        String myPath = this.myContext.getFilesDir().getAbsolutePath().replace("files", "databases")  + File.separator +  DBParams.dbName;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        return 	myDataBase;
    }
    
    @Override
	public synchronized void close() {
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}

 
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		try {
			
			 
			Log.i("torvazo","=============================");
			Log.i("torvazo","ON UPGRADE: copyDataBase - ");
			Log.i("torvazo","=============================");
			
			 
			
			 if (newVersion > oldVersion)
			 {
				 Log.i("torvazo","=============================");
				 Log.i("torvazo","ON UPGRADE: newVersion > oldVersion ");
				 Log.i("torvazo","=============================");
				 myContext.deleteDatabase(DBParams.dbName); 

				 copyDataBase();
				 
				 Log.i("torvazo","=============================");
				 Log.i("torvazo","ON UPGRADE: DataBase Copied ");
				 Log.i("torvazo","=============================");
			 }
			else
			{	 
				Log.i("torvazo","=============================");
				Log.i("torvazo","ON UPGRADE: DataBase version not new ");
				Log.i("torvazo","=============================");
			}
			 
			
			 
		} catch (IOException e) {
			
			
			Log.i("torvazo","=============================");
			Log.i("torvazo","ON UPGRADE ERROR: copyDataBase - " + e.getMessage());
			Log.i("torvazo","=============================");
		}
			 
	}
	
	
	public void tryFixDb()
	{
		try {
			myContext.deleteDatabase(DBParams.dbName); 
			copyDataBase();
		}
		catch (Exception ex) {
			String err = "";
    		if (ex.getMessage() == null)
				err = "tryFixDb no exception found";
			else
				err = ex.getMessage();
    		
    		InsertException.InsertEx("tryFixDb: " + err, myContext);
		}
	}
	
}
