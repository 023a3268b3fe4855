package com.zenratec.connectplace.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.zenratec.taskmanager.tasks.TaskManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Provide methods to log in logcat and to a logs file
 */
public class Logger {

    /**
     * Log level labels written into the log file.
     */
    private static final String DEBUG = "DEBUG";
    private static final String INFORMATION = "INFORMATION";
    private static final String VERBOSE = "VERBOSE";
    private static final String WARNING = "WARNING";
    private static final String ERROR = "ERROR";

    /**
     * The logcat TAG.
     */
    private static final String TAG = Logger.class.getSimpleName();

    private static final String DIRECTORY_NAME = "zenratec";
    private static final String LOG_NAME = "logs.txt";
    /**
     * Cached once it is set: logFile() never rebuilds a non-null value, and only initialize()
     * replaces it.
     */
    private static File logFile;

    /**
     * if activated the logs will also be written into the log file
     */
    private static boolean writeInFile = false;

    /**
     * is false by default, but could be activated by #init(Context context).
     *
     * @see Logger#init(Context)
     */
    private static boolean isDebuggable = false;

    public static void initialize(Context context){

        initialize(context, LOG_NAME);

    }

    /**
     * This places the file directly under the documents directory, not in the zenratec
     * subdirectory that logFile() uses. The file is created here only when the directory itself
     * was missing; otherwise the first append opens it.
     */
    public static void initialize(Context context, String fileName){

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            Log.d(TAG, "The documents directory is not available...");
            return;
        }
        logFile = new File(dir, fileName);

        if (!dir.exists()) {

            if (!dir.mkdirs()) {
                Log.d(TAG, "The file couldn't been created...");
            } else {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    Log.d(TAG, "Can't create file ( " + logFile.getAbsolutePath() + " )...");
                }
            }
        }
    }

    /**
     * See whether the log directory exists and creates it if it doesn't
     *
     * @param logFile the directory to check
     *
     * @return true if the directory exists
     */
    private static boolean createDirectoryForLogFile(File logFile) {
        //((Enviroment.getExternalStorageState.equals(MOUNTED)) is test by #canWriteInFile() ...

        if (!logFile.exists() && !logFile.mkdirs()) {
            if (isDebuggable) {
                Log.w(TAG, "logFile: Can't create the directory: " + logFile.getAbsolutePath());
            }
            return false;
        }

        return true;
    }

    /**
     * @param logsDir the directory to attest
     *
     * @return true if the parameters are valid, false otherwise.
     */
    private static boolean checkDirectoryParameters(File logsDir) {
        if (!logsDir.isDirectory() || !logsDir.canWrite()) {
            if (isDebuggable) {
                Log.w(TAG, "logFile: Not a writable directory: " + logsDir.getAbsolutePath());
            }
            return false;
        }
        return true;
    }

    /**
     * Create the logFile if the file doesn't existing
     *
     * @param logFile to if is existing
     *
     * @return true if the file exists
     */
    private static boolean createNewFile(File logFile) {

        if (!logFile.exists()) {
            try {
                if (!logFile.createNewFile()) {
                    Log.e(TAG, "logFile: Can't create the file: " + logFile.getAbsolutePath());
                    return false;
                }
            } catch (Exception e) {
                if (isDebuggable) {
                    Log.e(TAG, "logFile: Failed to create: " + logFile.getAbsolutePath(), e);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * @param logFile the file to attest
     *
     * @return true if the file is valid, false otherwise.
     */
    private static boolean checkFileParameter(File logFile) {

        if (!logFile.isFile() || !logFile.canWrite()) {
            if (isDebuggable) {
                Log.w(TAG, "logFile: Not a writable file: " + logFile.getAbsolutePath());
            }
            return false;
        }
        return true;
    }


    /**
     * Initialize if needed the log file.
     *
     * @return the logfile instance
     */
    private static File logFile() {

        // Without an application context, the cached value is returned as is, possibly null, so
        // nothing goes to the file until a context exists.
        Context context = TaskManager.INSTANCE.applicationContext();

        if (context != null && logFile == null) {

            File logsDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), DIRECTORY_NAME);

            // Checks run in order: create the directory, check it is writable, create the file,
            // check it is writable. Any failure returns null and leaves logFile null, so the next
            // call tries again.
            if (!createDirectoryForLogFile(logsDir)) return null;
            if (!checkDirectoryParameters(logsDir)) return null;

            File file = new File(logsDir, LOG_NAME);

            if (!createNewFile(file)) return null;
            if (!checkFileParameter(file)) return null;

            logFile = file;
        }

        return logFile;
    }

    /**
     * @return a buffered writer with on the logFile() in append mode
     *
     * @throws IOException if anything is wrong with the IO
     */
    private static BufferedWriter logFileWriter() throws IOException {

        File file = logFile();
        if (file == null) return null;
        // Append mode keeps earlier lines. Each log call opens a new writer, and writeInFile
        // closes it.
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
    }

    private static boolean canWriteInFile() {
        // File logging also requires external storage to be mounted; otherwise writeInFile skips
        // silently.
        return  Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Method for running very fast without doing slow operation like {@link java.util.Formatter}
     *
     * @param writer in which it writes fast
     * @param number to fast write
     * @param minSize the expected minimal size for the representation of the number
     */
    private static void write(BufferedWriter writer, int number, int minSize) throws Exception {

        // Left-pads with zeros without truncating: (7, 2) gives "07", while (123, 2) stays "123".
        StringBuilder result = new StringBuilder(minSize);
        result.append(number);

        while (result.length() < minSize) result.insert(0, "0");

        //NOTE: StringBuiler cannot be written directly, and the toString() has already did his copy, so we do not need to do it again
        //noinspection StringBufferReplaceableByString
        writer.write(result.toString());
    }

    private static void write(BufferedWriter writer, StackTraceElement element) throws Exception {

        writer.write(element.getClassName());
        writer.write(".");
        writer.write(element.getMethodName());
        writer.write(" at ");
        writer.write(String.valueOf(element.getLineNumber()));
    }

    /**
     * Local time in the default time zone, laid out as YYYY/MM/DD:HHhMMmSSsmmm, with each field
     * padded to its fixed width.
     */
    private static void writeTime(BufferedWriter writer) throws Exception {

        //write date
        GregorianCalendar now = new GregorianCalendar();
        write(writer, now.get(Calendar.YEAR), 4);

        writer.write("/");
        write(writer, now.get(Calendar.MONTH) + 1, 2); //NOTE: get(MONTH) start from 0 !
        writer.write("/");
        write(writer, now.get(Calendar.DAY_OF_MONTH), 2);

        //write time
        writer.write(":");
        write(writer, now.get(Calendar.HOUR_OF_DAY), 2);
        writer.write("h");
        write(writer, now.get(Calendar.MINUTE), 2);
        writer.write("m");
        write(writer, now.get(Calendar.SECOND), 2);
        writer.write("s");
        write(writer, now.get(Calendar.MILLISECOND), 3);
    }

    /**
     * Walks the cause chain, printing each frame on its own line with a five-space indent. A null
     * throwable writes nothing.
     */
    private static void write(BufferedWriter writer, Throwable e) throws Exception {

        Throwable nextcause;

        while (e != null) {

            writer.write(e.toString()); //get the exception description

            StackTraceElement[] stack = e.getStackTrace();
            for (StackTraceElement traceElement : stack) {
                writer.newLine();
                writer.write("     ");
                write(writer, traceElement);
            }

            nextcause = e.getCause();
            if (nextcause != null) {
                writer.newLine();
                writer.write("Caused by:");
                writer.newLine();
            }

            e = nextcause;
        }
    }


    /**
     * Logs a message and/or a throwable into the file.
     *
     * @param level the level of logging
     * @param tag   the TAG of the log
     * @param msg   the message to print
     * @param tr    an exception to log
     */
    private static synchronized void writeInFile(String level, String tag, String msg, Throwable tr) {

        // Synchronized so that lines from concurrent threads are not interleaved in the file.
        if(!writeInFile || !canWriteInFile()) return;

        BufferedWriter writer = null;

        try {
            writer = logFileWriter(); //The file log

            if (writer == null) return;

            Thread currentThread = Thread.currentThread();
            Throwable getTrace = new Throwable(); //To get more precision on the line and class
            // Index 2 holds only while exactly one public log method sits between the caller and
            // here; adding another helper layer would record the wrong caller.
            StackTraceElement traceElement = getTrace.getStackTrace()[2]; //0 is here, 1 is the public log method and 2 is its caller

            writeTime(writer);
            writer.write(":"); //separator
            writer.write(level);
            writer.write(":");
            writer.write(tag);
            writer.write(":");
            writer.write(currentThread.getName());
            writer.write(":");
            write(writer, traceElement);
            writer.write(":"); //separator
            // Line layout is time:level:tag:thread:class.method at line:message, followed by any
            // stack trace.
            writer.write(msg);
            writer.newLine();

            write(writer, tr);

            writer.flush();
        } catch (Exception e) {
            if (isDebuggable) {
                Log.e(TAG, "writeInFile: Failed to write in file", e);
            }
        } finally {
            if (writer != null) try {
                writer.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Static Logger initializer.
     *
     * @param c a valid context
     */
    public static void init(Context c) {
        // Uses the debuggable flag from the app manifest; a later setIsDebuggable call overrides
        // it.
        isDebuggable = (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Formats the message with the parameters, if there are any.
     *
     * @param msgformat  an optional formatted message
     * @param parameters an optional list of object to inject in the format
     */
    private static String formatString(String msgformat, Object...parameters){
        // With no parameters the message is not formatted, so a literal '%' is kept. With
        // parameters, String.format applies and throws on a mismatched format.
        return parameters.length == 0 ? msgformat : String.format(msgformat, parameters);
    }

    /**
     * The first parameter can be a throwable, then it will be displayed as a chained stack trace.
     */
    public static void v(String tag, String msgformat, Object... parameters) {
        // A Throwable passed first among the parameters is taken out of the format arguments and
        // logged as the exception.
        PairInfo pair = new PairInfo(parameters);
        String msg = formatString(msgformat,pair.parameters);
        if (isDebuggable) Log.v(tag, msg, pair.throwable);
        writeInFile(VERBOSE, tag, msg, pair.throwable);
    }

    /**
     * A format message is constructs with the args object
     *
     * @see #v(String,String,Object...)
     */
    public static void v(Throwable throwable, String tag, String msgformat, Object... parameters) {
        PairInfo pair = new PairInfo(parameters);
        String msg = formatString(msgformat,pair.parameters);
        if (isDebuggable) Log.v(tag, msg, throwable);
        writeInFile(VERBOSE, tag, msg, throwable);
    }

    /**
     * Logs a message and/or a throwable as debug into logcat.
     *
     * @param tag        the TAG of the log
     * @param msgformat  an optional formatted message
     * @param parameters an optional list of object to inject in the format, which may start with a throwable
     */
    public static void d(String tag, String msgformat, Object... parameters) {
        PairInfo pair = new PairInfo(parameters);
        String msg = formatString(msgformat,pair.parameters);
        // Verbose and debug reach logcat only when debuggable; the file write depends only on
        // writeInFile.
        if (isDebuggable) Log.d(tag, msg, pair.throwable);
        writeInFile(DEBUG, tag, msg, pair.throwable);
    }

    /**
     * A format message is constructs with the args object
     *
     * @see #d(String, String, Object...)
     */
    public static void d(Throwable throwable, String tag, String msgformat, Object... parameters) {
        // Parameters are passed as they are, so a Throwable among them is treated as a format
        // argument.
        String msg = formatString(msgformat,parameters);
        if (isDebuggable) Log.d(tag, msg, throwable);
        writeInFile(DEBUG, tag, msg, throwable);
    }

    /**
     * Logs a message and/or a throwable as information into logcat.
     */
    public static void i(String tag, String msgformat, Object... parameters) {
        PairInfo pair = new PairInfo(parameters);
        String msg = formatString(msgformat,pair.parameters);
        // Information, warning and error always reach logcat, whatever isDebuggable is.
        Log.i(tag, msg, pair.throwable);
        writeInFile(INFORMATION, tag, msg, pair.throwable);
    }

    /**
     * A format message is constructs with the args object
     *
     * @see #i(String,String,Object...)
     */
    public static void i(Throwable throwable, String tag, String msgformat, Object... parameters) {
        String msg = formatString(msgformat,parameters);
        Log.i(tag, msg, throwable);
        writeInFile(INFORMATION, tag, msg, throwable);
    }

    /**
     * Logs a message and/or a throwable as warning into logcat.
     */
    public static void w(String tag, String msgformat, Object... parameters) {
        PairInfo pair = new PairInfo(parameters);
        String msg = formatString(msgformat,pair.parameters);
        Log.w(tag, msg, pair.throwable);
        writeInFile(WARNING, tag, msg, pair.throwable);
    }

    /**
     * A format message is constructs with the args object
     *
     * @see #w(String,String,Object...)
     */
    public static void w(Throwable throwable, String tag, String msgformat, Object... parameters) {
        String msg = formatString(msgformat,parameters);
        Log.w(tag, msg, throwable);
        writeInFile(WARNING, tag, msg, throwable);
    }

    /**
     * Logs a message and/or a throwable as error into logcat.
     */
    public static void e(String tag, String msgformat, Object... parameters) {
        PairInfo pair = new PairInfo(parameters);
        String msg = formatString(msgformat,pair.parameters);
        Log.e(tag, msg, pair.throwable);
        writeInFile(ERROR, tag, msg, pair.throwable);
    }

    /**
     * A format message is constructs with the args object
     *
     * @see #e(String,String,Object...)
     */
    public static void e(Throwable throwable, String tag, String msgformat, Object... parameters) {
        String msg = formatString(msgformat,parameters);
        Log.e(tag, msg, throwable);
        writeInFile(ERROR, tag, msg, throwable);
    }

    public static boolean isDebuggable(){
        return  isDebuggable;
    }

    /**
     * @return true when the writing in file is activated
     */
    public static boolean isWriteInFile(){
        return writeInFile;
    }

    public static void setWriteInFile(boolean writeInFile) {
        // Turning this on is not enough by itself: file output also needs mounted storage and a
        // context from TaskManager.
        Logger.writeInFile = writeInFile;
    }

    /**
     *
     * @param isDebuggable when true, the verbose and debug logs are also printed into logcat.
     *
     */
    public static void setIsDebuggable(boolean isDebuggable) {
        Logger.isDebuggable = isDebuggable;
    }

    /**
     * Splits an optional leading throwable from the format parameters
     */
    static class PairInfo {
        final Throwable throwable;
        final Object[] parameters;

        PairInfo(Object[] objects) {
            // A null or empty array gives no throwable and an empty parameter array.
            if (objects == null || objects.length == 0) {
                throwable = null;
                parameters = new Object[0];
            } else if (objects[0] instanceof Throwable) {
                throwable = (Throwable)objects[0];
                // For example, (ex, "a", 3) gives throwable ex and parameters ("a", 3); a lone
                // Throwable leaves zero parameters, so formatting is skipped.
                parameters = new Object[objects.length - 1];
                System.arraycopy(objects, 1, parameters, 0, parameters.length);
            } else {
                throwable = null;
                // With no leading Throwable, the caller's array is reused rather than copied.
                parameters = objects;
            }
        }
    }

}
