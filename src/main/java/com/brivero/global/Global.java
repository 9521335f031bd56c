/*
 * Resolves the app's storage paths on demand, caches each in a static field and creates the
 * matching directories as it goes, alongside a few process-wide flags and a lazily loaded
 * properties table. Nearly every getter derives its path from another getter, so the first call to
 * any of them can create the whole root, brivero and cache chain. getProperty, getPropertiesFile,
 * getDebugDir and getVerbose can call each other in a cycle, which the loadingProperties flag
 * breaks. reset() clears only some of the caches and the properties table, so the next calls
 * rebuild those paths. getTempFile and getPreCacheFile share one random generator to pick free
 * numeric file names.
 */
package com.brivero.global;

import android.content.Context;
import android.os.Debug;

import com.brivero.mobile.radio.CRadioCfg;
import com.brivero.platform.application.PlatformApp;
import com.brivero.utils.AppUtils;
import com.brivero.utils.BuildInfo;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Random;

/**
 * Central registry of app file paths. Each getter builds its path on first use, caches it in a
 * static field, and usually creates the directory, or a file's parent, through checkCreatePath.
 * Paths chain root, then "brivero", then "cache". Throughout this class, true is passed for file
 * paths and false for directory paths.
 */
public class Global
{
    /**
     * Seeded with the current time. Both getPreCacheFile and getTempFile draw their numeric file
     * names from this one generator.
     */
    private static Random random = new Random( System.currentTimeMillis() );

    /**
     * Returns a fixed string; nothing in this class changes it.
     */
    public  static String getPartner() { return "android"; }

    /**
     * Only stored and returned here; reset() sets it back to 0.
     */
    private static long advertDisplayTimeSecs;

    /**
     * Process-wide flag set through setQuit. reset() does not touch it.
     */
    private static boolean quit = false;

    /**
     * Each cached path stays null until its getter first runs. reset() nulls only the fields it
     * names, so the rest keep their first value for the life of the process.
     */
    private static String briveroDir = null;    
    private static String tempDir    = null;
    
    private static String preCacheDir = null;
    private static String propertiesFile = null;

    private static String prevSearchResultsFile = null;
    private static String searchKeywordsFile = null;

    private static String cacheDir = null;
    private static String cachePlaylistDir = null;
    private static String cacheTracksDir = null;
    private static String cacheSessionDir = null;
    private static String debugDir = null;
    private static String defaultAlbumArtTile = null;
    private static String publicDebugDir = null;
    private static String firstRunFile = null; 
    private static String infoResponseFile = null; 
    private static String firstPlayFile = null; 
    private static String albumArtDir = null; 
    private static String albumInfoDir = null; 
    
    private static String registeredLoginFile = null; 
    private static String anonymousLoginFile = null; 
    
    private static String artistArtDir = null; 
    private static String artistInfoDir = null; 
    
    /**
     * The base of every chain. getRootDir fills it, and getBriveroDir appends "brivero" to it.
     */
    private static String rootDir = null; 

    private static String cookieJarFile = null;
    private static String logUploadFile = null;
    private static String lyricsDir = null;
    private static String millennialConversionTrackingFile = null;
    private static String npcPrivateFile = null;
    private static String npcPublicFile = null;
    private static String thumbnailDir = null;
    private static String thumbnailCacheDir = null;

    /**
     * Version name read once by getVerbose. reset() never clears it.
     */
    private static String version = null;
        
    public static long getAdvertDisplayTimeSecs()
    {
        return advertDisplayTimeSecs;
    }

    public static String getAlbumArtDir()
    {
        // Result is the cache directory plus "albumArt3". Because the build goes through
        // getCacheDir, the root, brivero and cache directories are created first if missing.
        if( StrUtils.safeEmpty( albumArtDir ) )
        {
            albumArtDir = getCacheDir();
            albumArtDir = PathUtils.add( albumArtDir, "albumArt3" );
            FileUtils.checkCreatePath( albumArtDir, false );
        }
        return albumArtDir;
    }

    public static String getAlbumInfoDir()
    {
        if( StrUtils.safeEmpty( albumInfoDir ) )
        {
            albumInfoDir = getCacheDir();
            albumInfoDir = PathUtils.add( albumInfoDir, "albumInfo" );
            FileUtils.checkCreatePath( albumInfoDir, false );
        }
        return albumInfoDir;
    }

    public static String getAnonymousLoginFile()
    {
        // Built directly under the root directory, not under brivero. If getRootDir throws, the
        // external storage path is used instead. reset() does not clear this field, so that choice
        // lasts for the process.
        if( StrUtils.safeEmpty( anonymousLoginFile ) )
        {
			try
			{
				anonymousLoginFile = getRootDir();
			}
			catch (Exception e)
			{
				// fall back to the external storage path
				anonymousLoginFile = PlatformApp.getExternalStoragePath();
			}
        	
            // No checkCreatePath is made for this file. Its parent is the root, which getRootDir
            // has already checked.
            anonymousLoginFile = PathUtils.add( anonymousLoginFile, "AnonymousLoginFile" );
        }
        return anonymousLoginFile;
    }

    public static String getArtistArtDir()
    {
        if( StrUtils.safeEmpty( artistArtDir ) )
        {
            artistArtDir = getCacheDir();
            artistArtDir = PathUtils.add( artistArtDir, "artistArt3" );
            FileUtils.checkCreatePath( artistArtDir, false );
        }
        return artistArtDir;
    }
    
    public static String getArtistInfoDir()
    {
        if( StrUtils.safeEmpty( artistInfoDir ) )
        {
            artistInfoDir = getCacheDir();
            artistInfoDir = PathUtils.add( artistInfoDir, "artistInfo" );
            FileUtils.checkCreatePath( artistInfoDir, false );
        }
        return artistInfoDir;
    }
    
    /**
     * Declared next to its getter. reset() clears it along with the other cache-based files.
     */
    private static String autoCompleteFile = null;
    public static String getAutoCompleteFile()
    {
        if( StrUtils.safeEmpty( autoCompleteFile ) )
        {
            autoCompleteFile = getCacheDir();
            autoCompleteFile = PathUtils.add( autoCompleteFile, "autoCompleteFile.txt" );
            FileUtils.checkCreatePath( autoCompleteFile, true );
        }
        return autoCompleteFile;
    }
    
    public static String getCacheDir()
    {
        // Result is the root plus "brivero" plus "cache". Every cache-based getter goes through
        // here, so whichever of them runs first creates this directory.
        if( StrUtils.safeEmpty( cacheDir ) )
        {
            cacheDir = getBriveroDir();
            cacheDir = PathUtils.add(cacheDir, "cache");           
            FileUtils.checkCreatePath( cacheDir, false );
        }
        return cacheDir;
    }
    
    public static String getCachePlaylistDir()
    {
        if( StrUtils.safeEmpty( cachePlaylistDir ) )
        {
            // playlists live directly in the cache directory
            cachePlaylistDir = getCacheDir();
            FileUtils.checkCreatePath( cachePlaylistDir, false );
        }
        return cachePlaylistDir;
    }
    
    public static String getCacheSessionDir()
    {
        if( StrUtils.safeEmpty( cacheSessionDir ) )
        {
            // Nested under the cache directory as "session". reset() does not clear this field, so
            // it keeps its first path even after the cache directory is rebuilt.
            cacheSessionDir = getCacheDir();
            cacheSessionDir = PathUtils.add( cacheSessionDir, "session" );
            FileUtils.checkCreatePath( cacheSessionDir, false );
        }
        return cacheSessionDir;
    }
    
    public static String getCacheTracksDir()
    {
        if( StrUtils.safeEmpty( cacheTracksDir ) )
        {
            cacheTracksDir = getCacheDir();
            cacheTracksDir = PathUtils.add( cacheTracksDir, "tracks" );
            FileUtils.checkCreatePath( cacheTracksDir, false );
        }
        return cacheTracksDir;
    }

    private static String recommendationListFile = null;
    
    public static String getRecommendationListFile()
    {
        if( StrUtils.safeEmpty( recommendationListFile ) )
        {
            recommendationListFile = getCacheDir();
            recommendationListFile = PathUtils.add( recommendationListFile, "recommendationList.xml" );
            FileUtils.checkCreatePath( recommendationListFile, true );
        }
        return recommendationListFile;
    }
    
    private static String cacheTrialFile = null;
    
    public static String getCacheTrialFile()
    {
        if( StrUtils.safeEmpty( cacheTrialFile ) )
        {
            cacheTrialFile = getCacheDir();
            // The file name is used exactly as written, and a true flag makes checkCreatePath
            // treat it as a file.
            cacheTrialFile = PathUtils.add( cacheTrialFile, "cachTrial.properties" );
            FileUtils.checkCreatePath( cacheTrialFile, true );
        }
        return cacheTrialFile;
    }
    
    private static String cachedListFile = null;
    
    public static String getCachedListFile()
    {
        if( StrUtils.safeEmpty( cachedListFile ) )
        {
            cachedListFile = getCacheDir();
            cachedListFile = PathUtils.add( cachedListFile, "cachedList.xml" );
            FileUtils.checkCreatePath( cachedListFile, true );
        }
        return cachedListFile;
    }
    
    private static String cachedListSimpleFile = null;
    
    public static String getCachedListSimpleFile()
    {
        if( StrUtils.safeEmpty( cachedListSimpleFile ) )
        {
            cachedListSimpleFile = getCacheDir();
            cachedListSimpleFile = PathUtils.add( cachedListSimpleFile, "cachedList.properties" );
            FileUtils.checkCreatePath( cachedListSimpleFile, true );
        }
        return cachedListSimpleFile;
    }
    
    private static String recentListSimpleFile = null;    
    
    public static String getRecentListSimpleFile()
    {
        if( StrUtils.safeEmpty( recentListSimpleFile ) )
        {
            recentListSimpleFile = getCacheDir();
            recentListSimpleFile = PathUtils.add( recentListSimpleFile, "recentList.xml" );
            FileUtils.checkCreatePath( recentListSimpleFile, true );
        }
        return recentListSimpleFile;
    }    
    
    private static String stationListFile = null;
    
    public static String getStationListFile()
    {
        if( StrUtils.safeEmpty( stationListFile ) )
        {
            stationListFile = getCacheDir();
            stationListFile = PathUtils.add( stationListFile, "stationList.xml" );
            FileUtils.checkCreatePath( stationListFile, true );
        }
        return stationListFile;
    }
    
    private static String stationListSimpleFile = null;
    
    public static String getStationListSimpleFile()
    {
        if( StrUtils.safeEmpty( stationListSimpleFile ) )
        {
            stationListSimpleFile = getCacheDir();
            stationListSimpleFile = PathUtils.add( stationListSimpleFile, "stationList.properties" );
            FileUtils.checkCreatePath( stationListSimpleFile, true );
        }
        return stationListSimpleFile;
    }
    
    private static String featuredMusicFeedFile = null;
    
    public static String getFeaturedMusicFeedFile()
    {
        if( StrUtils.safeEmpty( featuredMusicFeedFile ) )
        {
            featuredMusicFeedFile = getCacheDir();
            featuredMusicFeedFile = PathUtils.add( featuredMusicFeedFile, "featuredMusicFeed.xml" );
            FileUtils.checkCreatePath( featuredMusicFeedFile, true );
        }
        return featuredMusicFeedFile;
    }
    

    public static String getDebugDir()
    {
        if( StrUtils.safeEmpty( debugDir ) )
        {
            // Which root is used depends on getVerbose() at the first call only. Verbose mode puts
            // debug output under the external "brivero" root, otherwise under getBriveroDir(). The
            // choice is cached until reset().
            debugDir = (getVerbose() ? getExternalRootDir() : getBriveroDir() );
            // Example: if the chosen root resolves to the brivero directory, the result is that
            // directory plus "debug".
            debugDir = PathUtils.add( debugDir, "debug" );
            FileUtils.checkCreatePath( debugDir, false );
        }
        return debugDir;
    }
    
    public static String getDefaultAlbumArt( int size )
    {
        // Only one size is cached at a time. The cache is reused only when the stored path ends
        // with the exact name for the requested size. Example: after a call for 100 the field ends
        // in "default.100.jpg"; a later call for 200 fails the endsWith test and rebuilds the path
        // as tiles3/default.200.jpg under the cache.
        if( StrUtils.safeEmpty( defaultAlbumArtTile )
            || !defaultAlbumArtTile.endsWith( "default." + Integer.toString( size ) + ".jpg" ) )
        {
            defaultAlbumArtTile = getCacheDir();
            defaultAlbumArtTile = PathUtils.add( defaultAlbumArtTile, "tiles3" );
            defaultAlbumArtTile = PathUtils.add( defaultAlbumArtTile, "default." + Integer.toString( size ) + ".jpg" );
            FileUtils.checkCreatePath( defaultAlbumArtTile, true );
        }
        return defaultAlbumArtTile;
    }

    /**
     * Not cached and never created. It is recomputed from the external storage path on every call
     * and used by getDebugDir in verbose mode.
     */
    public static String getExternalRootDir()
    {
        return PathUtils.add( PlatformApp.getExternalStoragePath(), "brivero" );
    }

    /**
     * Lives directly under the brivero directory rather than the cache, with no checkCreatePath.
     * getBriveroDir has already created the parent directory.
     */
    public static String getSearchKeywordsFile()
    {
        if( StrUtils.safeEmpty( searchKeywordsFile ) )
        {
            searchKeywordsFile = getBriveroDir();
            searchKeywordsFile = PathUtils.add( searchKeywordsFile, "searchKeywords.xml" );
        }
        return searchKeywordsFile;
    }
    
    private static String secureSettingsFile = null;

    /**
     * The file name "brivero.dat" sits in the cache directory, and its parent is created on first
     * use.
     */
    public static String getSecureSettingsFile()
    {
        if( StrUtils.safeEmpty( secureSettingsFile ) )
        {
            secureSettingsFile = getCacheDir();
            secureSettingsFile = PathUtils.add( secureSettingsFile, "brivero.dat" );
            FileUtils.checkCreatePath( secureSettingsFile, true );
        }
        return secureSettingsFile;
    }

    private static String socialNetworkSettingsFile = null;

    public static String getSocialNetworkSettingsFile()
    {
        if( StrUtils.safeEmpty( socialNetworkSettingsFile ) )
        {
            socialNetworkSettingsFile = getCacheDir();
            socialNetworkSettingsFile = PathUtils.add( socialNetworkSettingsFile, "socialNetworkSettings.xml" );
            FileUtils.checkCreatePath( socialNetworkSettingsFile, true );
        }
        return socialNetworkSettingsFile;
    }

    private static String settingsFile = null;

    /**
     * This is the only synchronized getter, so two threads cannot both run the migration below.
     * The result sits under brivero, one level above the cache directory.
     */
    public synchronized static String getSettingsFile()
    {
        if( StrUtils.safeEmpty( settingsFile ) )
        {
            settingsFile = getBriveroDir();
            settingsFile = PathUtils.add( settingsFile, "brivero.settings" );

            // Computing this path calls getCacheDir, which creates the cache directory as a side
            // effect even when no legacy file exists.
            final String legacyPath = PathUtils.add( getCacheDir(), "brivero.settings" );
            if( FileUtils.safeExists( legacyPath ) )
            {
                try
                {
                    // The main file is moved first. If it throws, the backup move is skipped and
                    // both stay at the legacy location.
                    FileUtils.moveFile( legacyPath, settingsFile ); // move regular file
                    FileUtils.moveFile( legacyPath + ".bak", settingsFile + ".bak" ); // move backup file
                }
                catch( IOException ex )
                {
                    System.err.println( "unable to move legacy settings file: " +  legacyPath );
                    System.err.println( "    settings file: " +  settingsFile );
                }
            }
            else
            {
                // checkCreatePath runs only when no legacy file was found. After a move, the new
                // file already exists at the target.
                FileUtils.checkCreatePath( settingsFile, true );
            }
        }
        return settingsFile;
    }
    
    public static String getFirstRunFile()
    {
        if( StrUtils.safeEmpty( firstRunFile ) )
        {
            firstRunFile = getBriveroDir();
            firstRunFile = PathUtils.add( firstRunFile, "firstRun.properties" );
            FileUtils.checkCreatePath( firstRunFile, true );
        }
        return firstRunFile;
    }

    public static String getInfoResponseFile()
    {
        if( StrUtils.safeEmpty( infoResponseFile ) )
        {
            infoResponseFile = getBriveroDir();
            infoResponseFile = PathUtils.add( infoResponseFile, "InfoResponseFile" );
            FileUtils.checkCreatePath( infoResponseFile, true );
        }
        return infoResponseFile;
    }

    public static String getFirstPlayFile()
    {
        if( StrUtils.safeEmpty( firstPlayFile ) )
        {
            firstPlayFile = getBriveroDir();
            firstPlayFile = PathUtils.add( firstPlayFile, "FirstPlayFile" );
            FileUtils.checkCreatePath( firstPlayFile, true );
        }
        return firstPlayFile;
    }

    /**
     * Get the root directory of the Brivero app.
     */
	public static String getRootDir() throws Exception
    {
        // The result is cached, but the choice depends on SD card availability at the first call
        // only. Example: with the card absent at first call, the app path is kept even if the card
        // later appears.
        if( StrUtils.safeEmpty( rootDir ) )
        {
            // if android external sdcard available and defined in Constants, use that. Otherwise, use the app's
            // root directory.
            if (PlatformApp.isSDCardAvailable() && Constants.BRIVERO_ROOT != null)
                rootDir = Constants.BRIVERO_ROOT;
            else
                rootDir = PlatformApp.getAppPath();
        }

        // Runs on every call, even with a cached value, so the root directory is checked again
        // each time.
        FileUtils.checkCreatePath( rootDir, false );
        
        return rootDir;
    }

    public static String getMillennialConversionTrackingFile()
    {
        if( StrUtils.safeEmpty( millennialConversionTrackingFile ) )
        {
            millennialConversionTrackingFile = getBriveroDir();
            millennialConversionTrackingFile = PathUtils.add( millennialConversionTrackingFile,
                                                        "MillenialConversionTrackingFile" );
            FileUtils.checkCreatePath( millennialConversionTrackingFile, true );
        }
        return millennialConversionTrackingFile;
    }
    
    public static String getRegisteredLoginFile()
    {
        // Same resolution as the anonymous login file: under the root directly, falling back to
        // external storage if getRootDir throws, and never cleared by reset().
        if( StrUtils.safeEmpty( registeredLoginFile ) )
        {
			try
			{
				registeredLoginFile = getRootDir();
			}
			catch (Exception e)
			{
				// fall back to the external storage path
				registeredLoginFile = PlatformApp.getExternalStoragePath();
			}
            registeredLoginFile = PathUtils.add( registeredLoginFile, "RegisteredLoginFile" );
        }
        return registeredLoginFile;
    }
    
    /**
     * Get the root directory where all brivero related data lives
     */
    public static String getBriveroDir()
    {
        // Any exception from getRootDir or from creating the directory leads to a fixed internal
        // path. That path is cached like any other result and is not passed to checkCreatePath.
        if( StrUtils.safeEmpty( briveroDir ) )
        {
            try
            {
                briveroDir = PathUtils.add( getRootDir(), "brivero" );
                FileUtils.checkCreatePath( briveroDir, false );
            }
            catch( Exception ex )
            {
                System.err.println( "exception: getBriveroDir(): " +  ex );
                System.err.println( "call stack:\n" +  StrUtils.getStackTraceAsString( ex ) );
                briveroDir = "/data/data/com.brivero.radio/files/brivero";
            }
        }
        return briveroDir;
    }

    /**
     * Not cached. It returns the context's internal files directory on each call and falls back to
     * getTempDir on any exception, including a missing context.
     */
    public static String getServerTempDir()
    {
		try
		{
			File internalFileDir = PlatformApp.getContext().getFilesDir();
			return internalFileDir.getPath().toString(); 
		}
		catch( Exception ex )
		{
			return getTempDir();
		}
    	
    }
    
    public static String getTempDir()
    {
        if( StrUtils.safeEmpty( tempDir ) )
        {
            tempDir = getBriveroDir();
            tempDir = PathUtils.add( tempDir, "temp" );
            FileUtils.checkCreatePath( tempDir, false );
        }
        return tempDir;
    }
   
    
    public static String getPreCacheDir()
    {
        if( StrUtils.safeEmpty( preCacheDir ) )
        {
            preCacheDir = getBriveroDir();
            preCacheDir = PathUtils.add( preCacheDir, "precache" );
            FileUtils.checkCreatePath( preCacheDir, false );
        }
        return preCacheDir;
    }
    
    public static String getPreCacheFile(String fileSuffix)
    {
        // The initial value is always replaced inside the loop; it is only a starting assignment.
        String file = getPreCacheDir();
        
        boolean fileExists;
        int retries=0;
        
        // give up after a bounded number of retries and reuse the last name
        while (true)
        {
            // Negative draws are flipped, so names are non-negative decimals. Example: -42 becomes
            // 42, giving the precache directory plus "42." and the suffix.
            int randVal = Global.random.nextInt();
            
            if (randVal < 0) randVal = 0 - randVal;
            
            file = PathUtils.add( getPreCacheDir(), randVal + "." + fileSuffix );
            
            File f = new File(file);
            
            fileExists = f.exists();            
            // The exit test runs before the increment, so up to 11 names are tried, with retries
            // running from 0 through 10. The loop stops at the first name with no file on disk.
            if (retries >= 10 || !fileExists)
                break;
            retries++;
        }
        
        // fileExists is true only when all attempts hit an existing file.
        if ( fileExists )                     
        {
            System.err.println( "unable to find an available random file, deleting file " + file + ", and reusing it." );

            File f = new File(file);

            // Deleting the last tried file frees its name, so the caller receives a path with no
            // file behind it. The deleted file's content is lost.
            f.delete();
        }

        return file;
    }
    
    /**
     * Follows the same name-picking steps as getPreCacheFile, but under the temp directory.
     */
    public static String getTempFile(String fileSuffix)
    {
        String file = getTempDir();
        
        int retries = 0; // give up after a bounded number of retries and reuse the last name
        boolean fileExists;
               
        while (true)
        {
            int randVal = Global.random.nextInt();
            
            if (randVal < 0)
                randVal = 0 - randVal;
            
            // getTempDir is called on each attempt but returns the cached directory after the
            // first call.
            file = PathUtils.add( getTempDir(), randVal + "." + fileSuffix );
            
            File f = new File(file);
            
            fileExists = f.exists();            
            if (retries >= 10 || !fileExists)
                break;
            retries++;
        }
        
        // True only when all 11 attempts hit existing files; the last tried file is then deleted
        // and its name reused.
        if ( fileExists )                     
        {
            System.err.println( "unable to find an available random file, deleting file " + file + ", and reusing it." );

            File f = new File(file);

            f.delete();
        }

        return file;
    }    

    
    /**
     * The result sits under brivero in a "ws" subdirectory, not under the cache.
     */
    public static String getCookieJarFile()
    {
        if( StrUtils.safeEmpty( cookieJarFile ) )
        {
            cookieJarFile = getBriveroDir();
            cookieJarFile = PathUtils.add( cookieJarFile, "ws/cookieJar.txt" );
            
            //check and migrate old cookie jar
            final String legacyPath = PathUtils.add( getCacheDir(), "cookieJar.txt" );
            // The move happens only when the legacy file exists and is non-empty. An empty legacy
            // file is left in place and is not migrated.
            if( FileUtils.safeExists( legacyPath ) && FileUtils.getFileSizeBytes(legacyPath) > 0 )
            {
            	FileUtils.safeMove(legacyPath, cookieJarFile);
            	FileUtils.safeDelete(legacyPath);
            }
            
            // Runs after the migration attempt, so the "ws" parent is checked whether or not a
            // move happened.
            FileUtils.checkCreatePath( cookieJarFile, true );
        }
        return cookieJarFile;
    }
    
    private static String webServicesSettingsFile = null;

    public static String getWebServicesSettingsFile()
    {
        if( StrUtils.safeEmpty( webServicesSettingsFile ) )
        {
            webServicesSettingsFile = getCacheDir();
            webServicesSettingsFile = PathUtils.add( webServicesSettingsFile, "webServicesSettings.signed.xml" );
            FileUtils.checkCreatePath( webServicesSettingsFile, true );
        }
        return webServicesSettingsFile;
    }

    public static String getLogUploadFile()
    {
        if( StrUtils.safeEmpty( logUploadFile ) )
        {
            // Placed in the temp directory, so it shares that directory with files returned by
            // getTempFile.
            logUploadFile = getTempDir();
            logUploadFile = PathUtils.add( logUploadFile, "logUploadFile.txt" );
            FileUtils.checkCreatePath( logUploadFile, true );
        }
        return logUploadFile;
    }

    public static String getLyricsDir()
    {
        if( StrUtils.safeEmpty( lyricsDir ) )
        {
            lyricsDir = getCacheDir();
            lyricsDir = PathUtils.add( lyricsDir, "lyrics" );
            FileUtils.checkCreatePath( lyricsDir, false );
        }
        return lyricsDir;
    }
    
    public static String getPrevSearchResultsFile()
    {
        if( StrUtils.safeEmpty( prevSearchResultsFile ) )
        {
            prevSearchResultsFile = getCacheDir();
            prevSearchResultsFile = PathUtils.add( prevSearchResultsFile, "prevSearchResults.xml" );
        }
        return prevSearchResultsFile;
    }

    private static String privateMediaDir = null;

    /**
     * Lives directly under brivero as "media". reset() does not clear this field.
     */
    public static String getPrivateMediaDir()
    {
        if( StrUtils.safeEmpty( privateMediaDir ) )
        {
            privateMediaDir = getBriveroDir();
            privateMediaDir = PathUtils.add( privateMediaDir, "media" );
            FileUtils.checkCreatePath( privateMediaDir, false );
        }
        return privateMediaDir;
    }

    public static String getPrivateNpcFile()
    {
        if( StrUtils.safeEmpty( npcPrivateFile ) )
        {
            // The private certificate file is kept in the cache directory, and its parent is
            // created on first use.
            npcPrivateFile = getCacheDir();
            npcPrivateFile = PathUtils.add( npcPrivateFile, "npc.cert" );
            FileUtils.checkCreatePath( npcPrivateFile, true );
        }
        return npcPrivateFile;
    }

    /**
     * Lookup order: the external storage root first, then the debug directory. Once a path is
     * chosen it is cached, even if the file is later created elsewhere.
     */
    public static String getPropertiesFile()
    {
        if( StrUtils.safeEmpty( propertiesFile ) )
        {
        	// first try the external storage root
        	propertiesFile = PlatformApp.getExternalStoragePath();
            propertiesFile = PathUtils.add( propertiesFile, "brivero.properties" );
            
            // When the file exists at the external root, that path is returned with no
            // checkCreatePath.
            if (!(new File( propertiesFile )).exists())
            {
                // make sure the path is under the external storage root
            	String externalRootPath = PlatformApp.getExternalStoragePath();
                // This rebuilds the path from a fresh getExternalStoragePath call only when the
                // first path does not start with it.
                if (!propertiesFile.startsWith(externalRootPath))
    			{
                	propertiesFile = PathUtils.add( externalRootPath, "brivero.properties" );
    			}
            	
            	// if still can't find it try default location
                if (!(new File( propertiesFile )).exists())
                {
                    // getDebugDir may call getVerbose, which may call getProperty. That is the
                    // cycle the loadingProperties flag guards.
                    propertiesFile = getDebugDir();
                    propertiesFile = PathUtils.add( propertiesFile, "brivero.properties" );
                }
                
                // Runs only on the fallback branch, so the parent of whichever fallback path was
                // chosen is created.
                FileUtils.checkCreatePath( propertiesFile, true );
            }
        }
        return propertiesFile;
    }

    /**
     * Loaded at most once until reset() nulls it again. loadingProperties is true only while
     * getProperty is resolving the properties file path.
     */
    private static Properties properties = null;
    private static boolean loadingProperties = false;
    
    /**
     * Does not trigger loading. It returns false for every key until some getProperty call has
     * created the table.
     */
    public static boolean hasProperty( final String key )
    {
        if( properties == null ) return false;
        return properties.containsKey( key );
    }

    public static String getProperty( final String key )
    {
        return getProperty( key, null );
    }


    public static String getProperty( final String key, final String dft )
    {
        try
        {
            if( properties == null )
            {
                // Assigned before the file path is resolved. A nested getProperty reached through
                // getVerbose then sees an empty table and returns its default instead of recursing
                // again.
                properties = new Properties();

                // While this flag is set, getVerbose does not mark its value as settled. The
                // verbose flag is then recomputed once the real file has been loaded.
                loadingProperties = true;
                final String propertiesFile = getPropertiesFile();
                loadingProperties = false;
                FileInputStream fis = null;

                try
                {
                    // A missing file leaves the table empty, so every key returns its default
                    // until reset() clears the table.
                    if( new File( propertiesFile ).exists() )
                    {
                        fis = new FileInputStream( propertiesFile );
                        properties.load( fis );
                    }
                }
                catch( Exception ex )
                {
                    // Read errors are only logged. Whatever loaded before the failure stays in the
                    // table.
                    System.err.println( "exception in getProperty(" + key + "): " + ex );
                }
                finally
                {
                    FileUtils.safeClose( fis );
                }
            }

            String ret = properties.getProperty(key, dft);
            // Values are trimmed of surrounding whitespace. null comes back only when the key is
            // absent and dft is null.
            return ( ret == null ? ret : ret.trim() );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        // Reached only when an exception escapes the steps above. Callers then get an empty string
        // rather than dft.
        return "";
    }

    public static String getPublicDebugDir()
    {
        if( StrUtils.safeEmpty( publicDebugDir ) )
        {
        	// Unlike getDebugDir, this is always under external storage, whatever the verbose
        	// setting.
        	publicDebugDir = PlatformApp.getExternalStoragePath();
            publicDebugDir = PathUtils.add( publicDebugDir, "brivero/debug" );
            FileUtils.checkCreatePath( publicDebugDir, false );
        }
        return publicDebugDir;
    }

    public static String getPublicNpcFile()
    {
        if( StrUtils.safeEmpty( npcPublicFile ) )
        {
            // The path comes from the CRadioCfg instance, and only its parent directory is created
            // here.
            npcPublicFile = CRadioCfg.getInstance().getCertificateFile();
            FileUtils.checkCreatePath( npcPublicFile, true );
        }
        return npcPublicFile;
    }

    public static String getThumbnailDir()
    {
        if( StrUtils.safeEmpty( thumbnailDir ) )
        {
            thumbnailDir = getCacheDir();
            // Shares "tiles3" with the default album art files built by getDefaultAlbumArt.
            thumbnailDir = PathUtils.add( thumbnailDir, "tiles3" );
            FileUtils.checkCreatePath( thumbnailDir, false );
        }
        return thumbnailDir;
    }

    public static String getThumbnailCacheDir()
    {
        if( StrUtils.safeEmpty( thumbnailCacheDir ) )
        {
            thumbnailCacheDir = getCacheDir();
            thumbnailCacheDir = PathUtils.add( thumbnailCacheDir, "cachetiles3" );
            FileUtils.checkCreatePath( thumbnailCacheDir, false );
        }
        return thumbnailCacheDir;
    }
    
    /**
     * Not cached. It is built from the given context's internal files directory, and any
     * exception, such as a null context, yields null.
     */
    public static String getLogFilePath(Context ctx)
    {
    	try
		{
    		String myInternalFilesDir = ctx.getFilesDir().getPath().toString();
    		return myInternalFilesDir+"/slackerlog.txt";
		}
		catch (Exception e)
		{
			return null;
		}
    	
    }

    private static boolean verbose = false;
    private static boolean verboseSet = false;

    public static boolean getVerbose()
    {
        // Read once and kept, since reset() does not clear version.
        if( version == null )
            version = StrUtils.safeStr( PlatformApp.getAppVersionName() );
        
        // Example: a version name such as "5.99.2" contains ".99.", so this returns true without
        // reading properties or the username.
        if( version.contains( ".99." ) )
        {
        	return true;
        }
        else
        {
        	// The username is fetched on every call where the version test fails.
        	String user = AppUtils.getUsername();
	        // Accounts whose username contains "@brivero.debug" skip this block and reach the
	        // final return true. Only other accounts use the cached verbose value.
	        if( (StrUtils.safeEmpty(user) || !user.contains("@brivero.debug")) ) // debug accounts are always verbose
	        {
	            // The value is computed once and then reused. verboseSet stays false when this
	            // runs during a nested properties load, so the computation repeats on the next
	            // call.
	            if( verboseSet == false )
	            {
	                if( Debug.isDebuggerConnected() )
	                    verbose = true;
	                else
	                    verbose = StrUtils.safeParseBoolean( Global.getProperty( "verbose", "false" ), false );
	
	                verboseSet = !loadingProperties;
	            }
	            
	            return verbose;
	        }
        }
        
    	return true;
    }
    
    /**
     * True only when the original build configuration is ATT_PRELOAD; every other configuration
     * gets false.
     */
    public static boolean getWiFiOnlySync()
    {
    	if( AppUtils.getOriginalBuildConfiguration() == BuildInfo.Configuration.ATT_PRELOAD )
    		return true;
    	else
    		return false;
    }

    /**
     * Fields not named here keep their values, for example preCacheDir, cacheSessionDir,
     * firstRunFile, the two login files, version and the verbose cache. Their paths are therefore
     * not rebuilt after a reset.
     */
    public static void reset()
    {
        rootDir  = null;
        briveroDir = null;
        tempDir = null;

        cacheDir = null;
        cachePlaylistDir = null;
        cacheTracksDir = null;

        debugDir = null;

        albumArtDir = null;
        albumInfoDir = null;

        artistArtDir = null;
        artistInfoDir = null;

        advertDisplayTimeSecs = 0;

        logUploadFile = null;
        lyricsDir = null;
        npcPublicFile = null;
        npcPrivateFile = null;
        thumbnailDir = null;
        thumbnailCacheDir = null;

        cookieJarFile = null;
        propertiesFile = null;
        settingsFile = null;
        secureSettingsFile = null;
        socialNetworkSettingsFile = null;
        stationListFile = null;
        stationListSimpleFile = null;
        webServicesSettingsFile = null;

        autoCompleteFile = null;

        // Nulling the table makes the next getProperty reread the properties file. Until then,
        // hasProperty returns false for every key.
        properties = null;
    }


    public static boolean getQuit() { return quit; }
    public static void    setQuit(boolean val) { quit = val; }

    /**
     * Stores the value only; nothing here validates or uses it.
     */
    public static void setAdvertDisplayTimeSecs(long advertDisplayTimeSecs)
    {
        Global.advertDisplayTimeSecs = advertDisplayTimeSecs;
    }
}
