/*
 * Static helpers that read and write whole files under external storage. Here dir is a folder name
 * relative to the storage root.
 */
package com.ez08.support;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
	public static boolean ensureDir(String dirPath) {
		File dir = new File(dirPath);
		// The return value says whether the directory existed before the call, not whether mkdirs
		// succeeded. A newly created directory returns false.
		boolean hasDir = dir.exists();
		if (!hasDir) {
			dir.mkdirs();
		}
		return hasDir;
	}

	public static byte[] readFile(String dir, String fileName) {
		byte[] fileData = null;

		// A null or empty dir or file name skips the read and returns null.
		if (((dir != null) && (fileName != null)) && (!(fileName.equalsIgnoreCase(""))) && (!(dir.equalsIgnoreCase("")))) {
			String dirPath = Environment.getExternalStorageDirectory() + "/" + dir + "/";
			try {
				int fileLen = (int) new File(dirPath + fileName).length();
				// A missing or empty file has length 0 and returns null. Any exception is printed
				// and also leaves null.
				if (fileLen > 0) {
					byte[] buffer = new byte[fileLen];
					new FileInputStream((dirPath + fileName)).read(buffer);
					fileData = buffer;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return fileData;
	}

	public static void writeFile(String dir, String fileName, byte[] content) {
		FileOutputStream fos = null;
		// Example: dir "app" and name "a.dat" write to "<storage root>/app/a.dat", and the folder
		// is created first when needed.
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dir + "/";
		
		try {
			ensureDir(dirPath);
			fos = new FileOutputStream(dirPath + fileName);
			fos.write(content);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed in finally, so it is closed after a failed write as well.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}
	}
}
