/*
 * Stores one row per file attached to an enforcement record (record id, file name and type,
 * attachment URL, send counters, position) in a single SQLite table, shared through one
 * process-wide helper. getInstance must run first with a Context, because the static insert,
 * update, delete and query methods all reach the database through that stored instance. Each of
 * them opens the database, runs one statement and closes it in finally. All of them, like
 * getInstance, are static synchronized, so they lock the class and never overlap. Any change of
 * schema version, up or down, drops and recreates the table and discards its rows.
 */
package com.prinenor.trafficlaw.global;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinenor.trafficlaw.data.DatabaseEnfroce;

import java.util.ArrayList;
import java.util.List;

public class FileDatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Raising or lowering this value makes onUpgrade or onDowngrade drop the table, losing every
	 * stored row.
	 */
	private static final int DATABASE_VERSION=13;
	private static final String DATABASE_NAME="enforcefile.db";
	private static final String ENFORCE_FILE_TABLE="enforce_file_table";
	private Context mContext;
	/**
	 * Created once by getInstance and used by every static database method.
	 */
	private static FileDatabaseHelper mInstance;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The _id key is generated by SQLite; queryFromDatabase copies neither _id nor extra into
		// its results.
		String sql="create table "+ENFORCE_FILE_TABLE+" (_id integer primary key autoincrement,enfroceId int,"
				+ "fileName text,fileType int,attachmentUrl text,sendCounts int,sendSuccess int,position int,extra text)";
		
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated: the old table and its rows are discarded before onCreate rebuilds
		// it empty.
		db.execSQL("DROP TABLE IF EXISTS "+ENFORCE_FILE_TABLE);
		onCreate(db);
	}
	
	@Override
    @SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+ENFORCE_FILE_TABLE);
		onCreate(db);
	}
	
	/**
	 * Private so instances come only from getInstance.
	 */
	private FileDatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext=context;
	}
	
	/**
	 * If getInstance has not run, mInstance is null and this throws; the callers' catch blocks
	 * turn that into false or an empty list.
	 */
	private static synchronized SQLiteDatabase getReadDatabase(){
		return mInstance.getReadableDatabase();
	}
	private static synchronized SQLiteDatabase getWriteDatabase(){
		return mInstance.getWritableDatabase();
	}
	
	/**
	 * The Context from the first call is kept; the context passed on any later call is ignored.
	 */
	public static synchronized FileDatabaseHelper getInstance(Context context){
		if(mInstance==null){
			mInstance=new FileDatabaseHelper(context);
		}
		return mInstance;
	}
	
	/**
	 * A null selection makes SQLiteDatabase.delete remove every row; the deleted-row count is not
	 * checked, so true means only that no exception was thrown, even when nothing matched.
	 */
	public static synchronized boolean deleteParamFromDatabase(String selection,String[] selectionArgs) {
	        
	        boolean isTrue=true;
	        SQLiteDatabase db=null;
	        try {
	            // 获取可写数据库
	            db = getWriteDatabase();
	            db.delete(ENFORCE_FILE_TABLE, selection, selectionArgs);
	            isTrue=true;
	        } catch (Exception e) {
	            isTrue=false;
	            e.printStackTrace();
	        }finally{
	            if (db != null) {
	                // Closing after each call means the next call reopens the database through the
	                // helper.
	                db.close();
	            }
	        }
	        return isTrue;
	    }
	
	public static synchronized boolean updateParamFromDatabase(ContentValues values,String selection,String[] selectionArgs) {
        
        boolean isTrue=true;
        SQLiteDatabase db=null;
        try {
            // 获取可写数据库
            db = getWriteDatabase();
            // The updated-row count is not checked, so true is returned even when no row matched
            // the selection.
            db.update(ENFORCE_FILE_TABLE, values, selection, selectionArgs);
            isTrue=true;
        } catch (Exception e) {
            isTrue=false;
            e.printStackTrace();
        }finally{
            if (db != null) {
                db.close();
            }
        }
        return isTrue;
    }
	
	 public static synchronized boolean insertParamFromDatabase(ContentValues values) {
	        
	        boolean isTrue=true;
	        SQLiteDatabase db=null;
	        try {
	            // 获取可写数据库  
	            db = getWriteDatabase();
	            // The row id returned by insert is not checked, so the result reports only whether
	            // an exception escaped.
	            db.insert(ENFORCE_FILE_TABLE, null, values);
	            isTrue=true;
	        } catch (Exception e) {
	            isTrue=false;
	            e.printStackTrace();
	        }finally{
	            if (db != null) {
	                db.close();
	            }
	        }
	        return isTrue;
	    }
	
	public static synchronized List<DatabaseEnfroce> queryFromDatabase(String selection,String[] selectionArgs) {
        List<DatabaseEnfroce> list=new ArrayList<DatabaseEnfroce>();
        Cursor mCursor=null;
        SQLiteDatabase db=null;
        try {
            // 获取可读数据库  
            db = getReadDatabase();
            // Null columns selects all columns, and with no ORDER BY the rows come back in
            // whatever order SQLite returns them.
            mCursor=db.query(ENFORCE_FILE_TABLE, null, selection,  
                        selectionArgs, null, null, null);
            while (mCursor.moveToNext()) {
                DatabaseEnfroce item = new DatabaseEnfroce();
                // Columns are looked up by name, so their order in the table does not matter.
                item.enfroceId=mCursor.getInt(mCursor.getColumnIndex("enfroceId"));
                item.fileType=mCursor.getInt(mCursor.getColumnIndex("fileType"));
                item.position=mCursor.getInt(mCursor.getColumnIndex("position"));
                item.sendCounts=mCursor.getInt(mCursor.getColumnIndex("sendCounts"));
                item.sendSuccess=mCursor.getInt(mCursor.getColumnIndex("sendSuccess"));
                item.attachmentUrl=mCursor.getString(mCursor.getColumnIndex("attachmentUrl"));
                item.fileName=mCursor.getString(mCursor.getColumnIndex("fileName"));
                list.add(item);
            }
        } catch (Exception e) {
            // On an exception the rows already read are still returned, so a failure can yield a
            // partial or empty list.
            e.printStackTrace();
        }finally{
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
	
	public void updateColumn(SQLiteDatabase db,String tabName,String oldColumn,String newColumn,String typeColumn){
		try {
			// The names are joined into the SQL text as given, and any exception from execSQL is
			// printed and swallowed, leaving the caller no signal.
			db.execSQL("ALTER TABLE " + tabName + " CHANGE " + oldColumn + " " + newColumn + " "+typeColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
