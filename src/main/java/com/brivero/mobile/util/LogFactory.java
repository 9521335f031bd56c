package com.brivero.mobile.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Log Factory object is used to keep track of all the loggers, set the log file, and set the level of the log messages.
 * 
 */
public class LogFactory
{
  
  /**
   * Log levels for various object types
   */
  private static Map<String, Integer> logLevels = new ConcurrentHashMap<String, Integer>();
  
  /**
   * List of loggers that have been instantiated.
   */
  private static Map<String, Log> loggers = new ConcurrentHashMap<String, Log>();
  
  /**
   * Default log level. Initially set to DEBUG level
   */
  private static Integer defaultLevel = Log.LOG_DEBUG;
  
  /**
   * Accesor for the defaultLevel.
   * @return The current default log level.
   */
  public static int getDefaultLogLevel() {
    return defaultLevel;
  }
  
  /**
   * Factory method to get a log-object for a specified class
   * @param cls The class to get log for.
   * @return A log object for the class.
   */
  public static Log getLog(Class<?> cls) {
    // Every call builds a new Log and replaces any earlier one under the same name. setLogLevel
    // and setAllLogLevels then reach only the newest instance for that name.
    Integer level = logLevels.get(cls.getName());
    if (level == null)
      level = defaultLevel;
    Log l = new Log(level.intValue(), cls.getName());
    loggers.put(cls.getName(), l);    
    return l;
  }
  
  /**
   * Factory method to get a log-object for a specified class
   * @param className The fully specified class name.
   * @return A log object for the class.
   */
  public static Log getLog(String className) {
    Integer level = logLevels.get(className);
    if (level == null)
      level = defaultLevel;
    Log l = new Log(level.intValue(), className);
    loggers.put(className, l);
    return l;
  }
  
  public static String getLogFile() {
    return Log.getLogFile();
  }
  
  /**
   * Sets all loggers to the same level
   * @param level The level to set all loggers to
   */
  public static void setAllLogLevels(int level) {
	// Affects only loggers that already exist. Later ones still take their level from logLevels or
	// defaultLevel.
	for (Iterator<Log> j = loggers.values().iterator(); j.hasNext();) {
	  Log log = j.next();
	  log.setLevel(level);
	}	
  }
  
  /**
   * Sets the default log level. This affects all future instantiated log-objects.
   * @param newLevel
   */
  public static void setDefaultLogLevel(int newLevel) {
    // Loggers already created keep their current levels.
    defaultLevel = Integer.valueOf(newLevel);
  }

  /**
   * Sets the output stream to the log file for debug/warn/error logging
   */
  public static void setLogFile() {
    Log.setLogFile();
  }
  
  
  /**
   * Sets the logging level of the named logger
   * @param logname Class-name of the logger
   * @param level The new logging level
   */
  public static void setLogLevel(String logname, int level) {
    // Stored first so loggers created later under this name start at the new level too.
    logLevels.put(logname, Integer.valueOf(level));
    // Set the log specified
    Log log = loggers.get(logname);
    if(log != null)
      log.setLevel(level);
  }

}
