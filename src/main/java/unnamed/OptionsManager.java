/*
 * Locates and caches two property files, both read and written as UTF-8: a per-user one under the
 * APPDATA folder and a program one in the working directory. A static initialize or
 * initializeNetwork call must come first. It stores the folder and file names in static fields and
 * builds the instance that getInstance returns, which is null until then. Each getter loads its
 * file once and then returns the cached object, and the update methods write that object back.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.medsoftpro.updateProgs.ProgramProperties;

public final class OptionsManager implements ProgramProperties {
	private Properties userProperties = null;
	private Properties programProperties = null;
	private final String userFilePath;
	/**
	 * Set when the constructor runs, so it takes the file name from the initialize call that
	 * created this instance.
	 */
	private final String programFilePath = System.getProperty("user.dir") + File.separator + optionsFileName;
	private static boolean networked;	
	private static String userDir;
	private static String userDirNetwork;
	private static String optionsFileName;
	
	private static OptionsManager instance = null;
	
	/**
	 * Reads the static settings only once. A later initialize call builds a new instance and
	 * leaves this one unchanged. The user directory is appended to APPDATA with no separator, so
	 * it needs its own leading separator.
	 */
	private OptionsManager() {
		if (networked) {
			userFilePath = System.getenv("APPDATA") + userDirNetwork + File.separator + optionsFileName;
		} else {
			userFilePath = System.getenv("APPDATA") + userDir + File.separator + optionsFileName;
		}		
	}

    public static String getUserDir() {
    	return userDir;
    }
	
	public static OptionsManager getInstance() {
		return instance;
	}
	
	/**
	 * Local mode uses options.dat as the file name and the non-network user folder.
	 */
	public static void initialize(String aUserDir) {
		userDir = aUserDir;
		userDirNetwork = null;
		optionsFileName = "options.dat";
		networked = false;
		instance = new OptionsManager();
	}
	
	/**
	 * Network mode builds the user path from the network folder and the given file name; the local
	 * folder is still kept for getUserDir.
	 */
	public static void initializeNetwork(String aUserDir, String aUserDirNetwork, String aOptionsFileName, boolean aNetworkVersion) {
		userDir = aUserDir;
		userDirNetwork = aUserDirNetwork;
		optionsFileName = aOptionsFileName;
		networked = true;
		instance = new OptionsManager();
	}

	public static String getOptionsFileName() {
		return optionsFileName;
	}
	
	/**
	 * Recomputed from the static fields on each call, so after a later initialize it can point to
	 * a different folder than this instance's file path.
	 */
	public final String getUserFolder() {
		if (networked) {
			return System.getenv("APPDATA") + userDirNetwork + File.separator;
		} else {
			return System.getenv("APPDATA") + userDir + File.separator;
		}			
	}
	
	public final Properties getUserProperties() {
		// When the file is missing, this creates its folders and an empty file, then re-enters
		// this method, which now loads the empty file into the cache. Empty CLIENT_CODE and CODE
		// keys are added to that cached object and written out, and the outer call returns the
		// same object.
		if (!new File(userFilePath).exists()) {
			// create an empty options file with the default keys
			File file = new File(userFilePath);
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                catch (IOException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } 
			Properties props = getUserProperties();
			props.put("CLIENT_CODE", "");
			props.put("CODE", "");
			updateUserProperties();
		}
		
		// Loaded only once; later changes to the file are not seen, and all callers share and
		// change this one object.
		if (userProperties == null) {
			userProperties = new Properties();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(userFilePath)), "UTF-8"));
		        userProperties.load(br);
			}
			catch (FileNotFoundException ex) {
				// Read failures are logged and rethrown unchecked, so callers get a
				// RuntimeException rather than an empty set.
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);	
                                throw new RuntimeException(ex);
			}
			catch (UnsupportedEncodingException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                throw new RuntimeException(ex);
			}
			catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);	
                                throw new RuntimeException(ex);				
			}
		}
		return userProperties;
	}
	
	public final Properties getProgrammProperties() {
		if (programProperties == null) {
			programProperties = new Properties();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(programFilePath)), "UTF-8"));
		        programProperties.load(br);
			}
			catch (FileNotFoundException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);	
			    throw new RuntimeException(ex);
			}
			catch (UnsupportedEncodingException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				throw new RuntimeException(ex);
			}
			catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				throw new RuntimeException(ex);
			}			
		}
		
		return programProperties;			
	}
	
	public final void updateUserProperties() {
		// Nothing is written until getUserProperties has loaded the set; the whole file is then
		// rewritten from the cached object with an Options header.
		if (userProperties != null) {
			try {
				BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(userFilePath)), "UTF-8"));
				userProperties.store(wr, "Options");				
			} catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				throw new RuntimeException(ex);
			}
		}
	}
	
	public final void updateProgrammProperties() {
		if (programProperties != null) {
			try {
				BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(programFilePath)), "UTF-8"));
				programProperties.store(wr, "Options");				
			} catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				throw new RuntimeException(ex);
			}
		}		
	}
}
