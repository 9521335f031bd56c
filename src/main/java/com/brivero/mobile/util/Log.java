package com.brivero.mobile.util;

import android.annotation.SuppressLint;

import com.brivero.global.Global;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.logging.PlatformLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Log object is a class used for logging messages/errors to the log-file.
 * Levels can be defined to indicate level of the messages or errors being logged.
 * Defaults to level_INFO
 */
public class Log
{
  
  /**
   * User-interaction messages pass at any level from -1 upward, so user() still logs when the
   * level is LOG_ERROR.
   */
  public static final int LOG_USERINTERACTION = -1;

  /**
   * Error level
   */
  public static final int LOG_ERROR = 0;

  /**
   * Warning level
   */
  public static final int LOG_WARN = 1;

  /**
   * Informational level
   */
  public static final int LOG_INFO = 2;

  /**
   * Debug level
   */
  public static final int LOG_DEBUG = 3;

  public static final int MAX_LOG_FILES = 5;

  /**
   * Once more than this many lines go to the current file, log() closes the stream, and the next
   * write reopens and rotates the file.
   */
  private static final int MAX_LINES_IN_LOG = 1000;

  private static final String BriveroTag = "BriveroRadio";

  private static Logger externalLogger = null;

  /**
   * The log storage for dumping logs
   */
  private static LinkedList<String> logBuffer = new LinkedList<String>();

  private static int currentLogLines = 0;

  /**
   * Path to log-file
   */
  private static String outfile = "console";

  /**
   * output-stream to log-file
   */
  private static PrintStream out = null;

  /**
   * Default log level. All logging with higher level will be displayed, otherwise ignored
   */
  private int level = LOG_INFO;

  /**
   * Date-time format to use in logs.
   */
  @SuppressLint("SimpleDateFormat")
  private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss");

  /**
   * Class name
   */
  private String className;

  /**
   * Constructor for log
   * 
   * @param level
   *          The default level to ignore logging below
   * @param className
   *          The name of the class who's messages are being logged
   */
  public Log(int level, String className) {
    this.level = level;
    // replaceFirst takes a regex, so each dot matches any character and only the first match is
    // removed; "com.brivero.mobile.util.Log" becomes "mobile.util.Log".
    this.className = className.replaceFirst("com.brivero.", "");
  }

  public static String getLogFile() {
    return outfile;
  }

  /**
   * Used by log methods to make sure that user information is obscured.
   *
   * @param message
   *          The message about to be logged.
   * @return The Log redacted log string.
   */
  private String getSafeLogString(String message) {
    String result = message;

    // Masks the value after "&pw=" up to the next '&' or the end of the message, so "a&pw=x&b=1"
    // becomes "a&pw=[redacted]&b=1". Only the first occurrence of each key is masked.
    if (message.contains("&pw=")) {
      int start = message.indexOf("&pw=");
      int end = message.indexOf("&", start + 1);
      result = message.substring(0, start + "&pw=".length()) + "[redacted]"
          + (end > 0 ? message.substring(end) : "");
    }

    // Works on the already masked result so both keys are redacted in one message.
    if (result.contains("&password=")) {
      int start = result.indexOf("&password=");
      int end = result.indexOf("&", start + 1);
      result = result.substring(0, start + "&password=".length()) + "[redacted]"
          + (end > 0 ? result.substring(end) : "");
    }

    return result;
  }

  /**
   * Generic log method to log all messages. Call this directly to specify the level as the first
   * parameter.
   *
   * @param type
   *          The level to check
   * @param message
   *          The message to log.
   */
  private void log(String type, String message) {
    synchronized (logBuffer) {
      // Redacting an already redacted string gives the same string, so the repeat call in the
      // public methods does no harm.
      message = getSafeLogString(message);

      // Drops the oldest entry before adding, keeping the in-memory buffer at no more than 3000
      // lines.
      if (logBuffer.size() >= 3000) {
        logBuffer.remove(0);
      }

      StringBuffer buf = new StringBuffer();
      // Line format is "[yyyy.MM.dd, HH:mm:ss] (threadId) threadName [type] : message".
      buf.append("[" + sdf.format(new Date(System.currentTimeMillis())) + "]");
      buf.append(" (" + Thread.currentThread().getId() + ") ");
      buf.append(Thread.currentThread().getName());
      buf.append(" [" + type);
      buf.append("] : " + message);
      buf.append("\n");

      String logLine = buf.toString();
      logBuffer.add(logLine);

      // Leaving out to null makes the setLogFile() call below open a fresh file and rotate the old
      // one.
      if (currentLogLines > MAX_LINES_IN_LOG && out != null) {
        out.close();
        out = null;
      }

      // Runs on every write; it returns at once while the stream is open and shows no error.
      setLogFile();
      if (out != null) {
        out.println(logLine);
        currentLogLines++;
        if (out.checkError()) {
          System.out.println("Error : Output file stream error.");
        }
      }
    }

    // Called outside the buffer lock, so the external logger never holds up other threads' writes.
    if(externalLogger != null) {
      externalLogger.log(type, className + "." + message);
    }
  }

  /**
   * Deletes FILENAME.5, moves .4 through .1 up by one, then renames the live file to .1. Going
   * from high to low means no rename lands on a file that has not moved yet.
   */
  private static void rotateLogs(final String FILENAME) {
    for (int i = 5; i > 0; i--) {
      File f = new File(FILENAME + "." + i);
      if (f.exists() && i != 5) f.renameTo(new File(FILENAME + "." + (i + 1)));
      else if (f.exists()) f.delete();
    }

    File f = new File(FILENAME);
    if (f.exists()) f.renameTo(new File(FILENAME + "." + 1));
  }

  /**
   * Gets every message written through log(), prefixed with the class name. Passing null turns it
   * off.
   */
  public static void setExternalLogger(Logger briveroLogger) {
    externalLogger = briveroLogger;
  }
  
  /**
   * Sets the output stream to the log file for debug/warn/error logging
   */
  public static void setLogFile() {
    /* out for this file already opened ? */
    if (out != null && !out.checkError()) {
      return;
    }

    synchronized (Log.class) {
      if (out != null && !out.checkError()) {
        return;
      }
      if (out != null && out != System.err) {
        out.close();
      }
      try {
        final String FILENAME = Global.getLogFilePath(PlatformApp.getApplicationContext());
        outfile = FILENAME;
        // The line count starts again with each newly opened file.
        currentLogLines = 0;
        File f = new File(FILENAME);
        // After a successful rotation f no longer exists, so the append-mode stream starts an
        // empty file.
        if (f.exists()) {
          rotateLogs(FILENAME);
          out = new PrintStream(new FileOutputStream(f, true));
        } else {
          f.createNewFile();
          out = new PrintStream(new FileOutputStream(f));
        }
      }

      catch (Exception ex) {
        PlatformLog.error(BriveroTag, "Log." + ex.getMessage());
        System.err.println("Could not open log file " + outfile);
        // stderr never reports an error through checkError, so later writes keep using it and do
        // not try to reopen the file.
        out = System.err;
      }
    }
  }

  public void clear() {
    synchronized (logBuffer) {
      logBuffer.clear();
    }
  }

  /**
   * Log debug message when enabled
   * 
   * @param message
   *            Message to log
   */
  public void debug(String message) {
    // Higher numbers let more through: LOG_DEBUG (3) allows every method, while LOG_ERROR (0)
    // allows only error() and user().
    if (level >= LOG_DEBUG) {
      message = getSafeLogString(message);
      log("debug", message);
      PlatformLog.debug(BriveroTag, className + "." + message);
    }
  }

  /**
   * Log error messages when enabled
   * 
   * @param message
   *            Message to log
   */
  public void error(String message) {
    if (level >= LOG_ERROR) {
      message = getSafeLogString(message);
      log("error", message);
      PlatformLog.error(BriveroTag, className + "." + message);
    }
  }

  /**
   * Accessor for the log level
   * 
   * @return The log level
   */
  public int getLevel() {
    return level;
  }

  /**
   * Returns the shared list itself, which log() changes while holding its lock.
   */
  public List<String> getLogBuffer() {
    return logBuffer;
  }

  /**
   * Log info messages when enabled
   * 
   * @param message
   *            Message to log
   */
  public void info(String message) {
    if (level >= LOG_INFO) {
      message = getSafeLogString(message);
      log("info", message);
      PlatformLog.info(BriveroTag, className + "." + message);
    }
  }

  public boolean isDebugEnabled() {
    if (level >= LOG_DEBUG)
      return true;
    return false;
  }

  public boolean isErrorEnabled() {
    if (level >= LOG_ERROR)
      return true;
    return false;
  }

  public boolean isInfoEnabled() {
    if (level >= LOG_INFO)
      return true;
    return false;
  }

  public boolean isWarnEnabled() {
    if (level >= LOG_WARN)
      return true;
    return false;
  }

  /**
   * Set the log level
   * 
   * @param level
   *            The level to set
   */
  public void setLevel(int level) {
    this.level = level;
  }

  public void user(String message) {
    if (level >= LOG_USERINTERACTION) {
      message = getSafeLogString(message);
      log("user", message);
      PlatformLog.info(BriveroTag, className + "." + message);
    }
  }

  /**
   * log warn messages when enabled
   * 
   * @param message
   *            Message to log
   */
  public void warn(String message) {
    if (level >= LOG_WARN) {
      message = getSafeLogString(message);
      log("warn", message);
      PlatformLog.warn(BriveroTag, className + "." + message);
    }
  }
}
