package solsarel.namazvakti.afganistan;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt SQLite file from the assets folder and copies it into the app's database
 * directory on first use, instead of building tables in onCreate.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	//you don't need the full path here, just the database name
	private static final String DB_NAME = "namazvakti"; 
	/**
	 * Static and set by every constructor; openDataBase and the version helpers build their path
	 * from it, so it is empty until a helper has been constructed.
	 */
	private static String DB_PATH = "";
    private static final int VERSION = 2;

    private int bytes_copied = 0;
    private int blocks_copied = 0;

    private static int buffer_size = 1024;
    private SQLiteDatabase sqLiteDatabase;
    private Context mContext;

    public DatabaseHelper (Context context) {
    	// SQLiteOpenHelper compares this 1, not VERSION, with the file's stored version when it
    	// opens the database itself.
    	super(context, DB_NAME, null, 1);
    	this.mContext = context;

        // reset the copy counters if the database file doesn't exist yet
        if( !this.checkDataBase() ) {
            bytes_copied = 0;
            blocks_copied = 0;
        }

        // SDK_INT is an API level compared numerically with 4.2, so level 5 and above use dataDir
        // and level 4 and below use the fixed path.
        if (Build.VERSION.SDK_INT >= 4.2){
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else
        {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    /**
     * Left empty because the schema and data arrive in the copied asset file.
     */
    public void onCreate(SQLiteDatabase db){
 
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //compare new and old version numbers
        Log.w("oldVersion", String.valueOf(oldVersion));
        Log.w("newVersion", String.valueOf(newVersion));
        if (oldVersion < newVersion)
        {
            mContext.deleteDatabase(DB_PATH);
        }
    }

    /**
     * Copies the database from the assets folder if it doesn't exist on the system yet.
     * */
    public void createDataBase() {
 
        // An existing file is never replaced, so a newer asset reaches only devices that do not
        // have the file yet.
        boolean dbExist = checkDataBase();
 
        if(!dbExist)    {
            try
            {
                this.copyDataBase();
            }
            catch (IOException e)   {
                // if there was an error copying the database, then it is best to
                // attempt to delete the database file and then throw an exception.
                // this operation will only be successful if the database is not
                // currently in use.
                File sqliteFile = mContext.getDatabasePath(DB_NAME);
                // Removing a partial copy keeps the next checkDataBase from treating a truncated
                // file as a finished database.
                if(sqliteFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    sqliteFile.delete();
                }
            	e.printStackTrace();
            	throw new RuntimeException("Error copying database (see stack-trace above)");
            }
        }
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * Creates the database directory if it is missing.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        // The copy needs the parent directory that this method creates, so it must run before
        // copyDataBase.
        File dbFile = mContext.getDatabasePath(DB_NAME);
        Log.d("DBPATH","DB Path is " + dbFile.getPath());
        if (dbFile.exists())
        {
            return true;
        }
        //create a file object for directory encapsulated by dbFile
        File dbDir = dbFile.getParentFile();
        if (!dbDir.exists()) {
            //mkdirs() creates the directory and everything up in hierarchy
            dbDir.mkdirs();
        }
        return false;
    }
    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by copying in blocks of data in what are known as buffers.
     */
    private void copyDataBase() throws IOException{

        //Open your local db as the input stream
        Log.d("COPYDATABASE", "Initiated Copy of the database file " + DB_NAME +
                " from the assets folder.") ;
    	InputStream assetsDB = this.mContext.getAssets().open(DB_NAME);
        File empty_db_file = this.mContext.getDatabasePath(DB_NAME);
        Log.d("COPYDATABASE", "Asset file " + DB_NAME + " found so attmepting to copy to "  + empty_db_file.getPath());

        Log.d("DBPATH","path is " + empty_db_file.getPath());

        OutputStream myOutput = new FileOutputStream(empty_db_file);
        try {

        // buffer to store blocks of information to be transferred.
    	byte[] buffer = new byte[buffer_size];
    	int length;
    	// With a 1024-byte buffer, a 5000-byte asset that fills each read takes 5 blocks, the last
    	// holding 904 bytes. The counters are instance fields and keep adding up across calls.
    	while ((length = assetsDB.read(buffer)) > 0)
    	{
    		blocks_copied++;
    		Log.d("COPYDATABASE", "Ateempting copy of block " + String.valueOf( blocks_copied) 
    				+ " which has " + 
    				String.valueOf(length) + " bytes.");
            // write to the file from the input stream (assetsDB)
    		myOutput.write(buffer, 0, length);
    		bytes_copied += length;
    	}  	
    	Log.d("COPYDATABASE","Finished copying Database " + DB_NAME +
                " from the assets folder, to  " + empty_db_file.getPath() + String.valueOf(bytes_copied) + "were copied, "
    			+ "in " + String.valueOf(blocks_copied) + " blocks of size " + 
    			String.valueOf(buffer_size) + ".");
        myOutput.flush();
        } finally {
        //Close the streams, also when the copy fails
    	myOutput.close();
    	assetsDB.close(); 	
        }
    	Log.d("COPYDATABASE","All Streams have been flushed and closed.");
    }
 
  /**
   * The file must already have been copied by createDataBase, and
   * DB_PATH + DB_NAME must name the same file as getDatabasePath.
   */
  public void openDataBase() throws SQLException {
 
    	//Open the database
        
        sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
    /**
     * Opens its own connection, which is not stored in sqLiteDatabase.
     */
    private int getDBVersion() {
        //Open the database first

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
       return  sqLiteDatabase.getVersion();
    }

    private void setDBVersion() {
        //Open the database
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        sqLiteDatabase.setVersion(VERSION);
    }


    /**
     * Closes the connection from openDataBase first, then any connection the helper opened itself.
     */
    @Override
	public synchronized void close() {
 
    	    if(sqLiteDatabase != null)
    		    this.sqLiteDatabase.close();
 
    	    super.close();
 
	}
    
    /**
     * Null until openDataBase has succeeded.
     */
    public SQLiteDatabase getDatabase() {
    	return this.sqLiteDatabase;
    }
}
