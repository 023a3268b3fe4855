/*
 * Streams a batch of stored log rows into a request body as a JSON object with a "list" array,
 * then updates the log table according to how the write went. writeData asks the DAO for
 * nbLogsToPush rows, rewrites each row's text with its age, and gathers the row ids into a
 * comma-separated string that uploadResult hands back to the DAO. Only the row count goes into a
 * Parcel, and the DAO is rebuilt when the object is recreated.
 */
package com.zenratec.herow.analytics.upload;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.analytics.sqlite.dao.LogsDao;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.taskmanager.tasks.TaskManager;
import com.zenratec.util.IOUtilities;
import com.zenratec.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadHandlerLog implements DataWriter {
    private static final String TAG = "UploadHandlerLog";
    
    private final LogsDao logsDao;
    private final int nbLogsToPush;
    
    public UploadHandlerLog(LogsDao logsDao, int nbLogsToPush) {
    	this.logsDao = logsDao;
    	this.nbLogsToPush = nbLogsToPush;
    }

    @Override
    public void writeData(OutputStream outputStream) {
    	
    	// A 32 KB buffer collects the many small writes (brackets, commas, rows) before they reach
    	// the given stream.
    	BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 32 * 1024);
    
    	StringBuilder ids = new StringBuilder();
    	
    	Cursor logCursor = null;
    	try {
    		logCursor = logsDao.findLogs(nbLogsToPush);

    		// With a null or empty cursor no JSON is written, but flush and uploadResult still
    		// run, so deleteLogs receives an empty id string.
    		if(logCursor != null && logCursor.moveToFirst()) {
    	    	bufferedOutputStream.write("{\"list\":[".getBytes());
    	    	boolean first = true;
    	    	
    	    	// A comma comes before every row except the first, so rows with ids 5 and 7
    	    	// produce {"list":[row5,row7]} and ids "5,7"; column 0 is read as the row id.
    	    	do {
    	    		if(!first) {
    	    			bufferedOutputStream.write(",".getBytes());
    	    			ids.append(',');
    	    		}
    	    		
    	    		bufferedOutputStream.write(updatedCurrentLog(logCursor).getBytes());
    		    	ids.append(logCursor.getInt(0));
    		    	
    		    	// The loop leaves when no next row exists, and first becomes false only after
    		    	// the first row has been written.
    		    	if(!logCursor.moveToNext())	
    		    		break;
    		    	
    		    	first = false;
    	    	} while(true);
    	    	
    	    	bufferedOutputStream.write("]}".getBytes());
    		}
    		
    		bufferedOutputStream.flush();
    		// This is reached only after every write and the flush succeed; any IOException goes
    		// to the failure branch instead.
    		uploadResult(ids, true);
    	} catch (IOException e) {
    		Log.e(TAG, e, "problem while uploading logs ");
    		uploadResult(ids, false);
    	} finally {
    		IOUtilities.closeStream(bufferedOutputStream);
    		
    		if(logCursor != null) {
    			logCursor.close();
    		}
    	}
	}
    
    private String updatedCurrentLog(Cursor logCursor) {
    	// Column 1 holds the time the row was stored, in milliseconds, so the difference is the
    	// row's age at upload time.
    	long time = logCursor.getLong(1);
    	long currentTime = System.currentTimeMillis() - time;
    	
    	// A -1 placeholder after time_in_db is replaced by the age, allowing one optional
    	// whitespace on each side of the colon; a row stored 1500 ms ago turns "time_in_db" : -1
    	// into "time_in_db":1500.
    	return logCursor.getString(2).replaceAll("time_in_db\"\\s?:\\s?-1", "time_in_db\":" + currentTime);
    }
    
    /**
     * On success the written ids are deleted. On failure the ids are ignored, and old logs are
     * removed only when the DAO reports the database as filled, with a debug message if that
     * removal returns false.
     */
    private void uploadResult(StringBuilder ids, boolean success) {
    	if(success) {
    		logsDao.deleteLogs(ids.toString());
    	} else if (logsDao.isDatabaseFilled() && !logsDao.removeOldUnnecessaryLogs()){
    		Logger.d(TAG, "can't delete unnecessary logs, an error occurred...");
    	}
    }

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Only the count is written here, and createFromParcel reads it back as the single int.
		parcel.writeInt(nbLogsToPush);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<UploadHandlerLog> CREATOR = new Parcelable.Creator<UploadHandlerLog>() {

		@Override
		public UploadHandlerLog createFromParcel(Parcel p) {
			int nbLogsToPush = p.readInt();
			// The recreated DAO takes the application context from the TaskManager singleton, so
			// that context must be available when the parcel is read.
			LogsDao dao = new LogsDao(TaskManager.INSTANCE.applicationContext());
			return new UploadHandlerLog(dao, nbLogsToPush);
		}

		@Override
		public UploadHandlerLog[] newArray(int size) {
			return new UploadHandlerLog[size];
		}
	};
}
