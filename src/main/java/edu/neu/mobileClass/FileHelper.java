/*
 * Finds the external storage root only after checking its mount state, its read and write access,
 * and that at least 1024 bytes are free. It then builds paths under that root to create, test and
 * delete files and directories. Every other method calls getSDCard first, so a storage problem
 * becomes an Exception in the create methods, a false result in fileExists, and a silent no-op in
 * the delete methods. Names are joined to the absolute root with "/", so callers pass relative
 * paths that may include subfolders.
 */
package edu.neu.mobileClass;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * @description Helper class for opeartions on files
 *
 */
public class FileHelper {
	
	public static File getSDCard() throws Exception {
		// Each known failure state gets its own message, and the final check below rejects any
		// other state that is not plain MEDIA_MOUNTED.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			throw new Exception("ERROR:SDCARD MISSING");
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_BAD_REMOVAL))
			throw new Exception("ERROR:SDCARD BAD REMOVAL");
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			throw new Exception("ERROR:SDCARD READONLY");
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE))
			throw new Exception("ERROR:SDCARD UNMOUNTABLE");
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED))
			throw new Exception("ERROR:SDCARD UNMOUNTED");
		
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			throw new Exception("ERROR:SDCARD UNREADABLE");

		File sdCardFile = Environment.getExternalStorageDirectory();
		if (!sdCardFile.exists())
			throw new Exception("ERROR:SDCARD MISSING");
		if (!sdCardFile.canRead())
			throw new Exception("ERROR:SDCARD UNREADABLE");
		if (!sdCardFile.canWrite())
			throw new Exception("ERROR:SDCARD READONLY");
		// Free space is block size times available blocks. For example, 4096-byte blocks with 0
		// available gives 0, which is below 1024 and throws.
		StatFs fileSystemInfo = new StatFs(sdCardFile.getPath());
		long blockSize = fileSystemInfo.getBlockSize();
		long blockCount = fileSystemInfo.getAvailableBlocks();
		if (blockSize * blockCount < 1024)
			throw new Exception("ERROR:NOT ENOUGH SPACE ON SDCARD");
		return sdCardFile;
	}

	public static void createFile(String path, String fileName) throws Exception {
		File sdCardFolder = getSDCard();
		// Only the file is created, not its folder, so path must already exist, for example from
		// an earlier createDir call.
		File storeFile = new File(sdCardFolder.getAbsolutePath() + "/" + path + "/" + fileName);
		// A file that already exists is left untouched and is not an error.
		if (!storeFile.exists() && !storeFile.createNewFile()) {
			throw new Exception("Error in creating directory " + path);
		}
	}

	public static void createDir(String name) throws Exception {
		File sdCardFolder = getSDCard();
		File storeFile = new File(sdCardFolder.getAbsolutePath() + "/" + name);
		// mkdir creates only the last name segment, so every parent must already exist.
		if (!storeFile.exists() && !storeFile.mkdir()) {
			throw new Exception("Error in creating directory " + name);
		}
	}

	public static boolean fileExists(String name) {
		try {
			File file = getSDCard();
			if (file.exists()) {
				File storeFile = new File(file.getAbsolutePath() + "/" + name);
				return storeFile.exists();
			}
		} catch (Exception e) {return false;}
		return false;
	}

	public static void deleteDir(String name) {
		try {
			File file = getSDCard();
			if (file.exists()) {
				File storeFile = new File(file.getAbsolutePath() + "/" + name);
				if (storeFile.exists()) {
					// Children are deleted first because a directory must be empty to be deleted.
					// listFiles gives null for a plain file, so this also deletes single files.
					File[] children = storeFile.listFiles();
					if (children != null)
						for (File child : children)
							deleteDir(name + "/" + child.getName());
					// The result of delete is ignored, so a failed deletion goes unreported.
					storeFile.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void deleteFile(String name) {
		try {
			File file = getSDCard();
			if (file.exists()) {
				File storeFile = new File(file.getAbsolutePath() + "/" + name);
				if (storeFile.exists()) {
					storeFile.delete();
				}
			}
		} catch (Exception e) {
		}
	}
}
