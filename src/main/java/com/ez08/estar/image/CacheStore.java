/*
 * Reads back a HashMap serialized in the app's private file EStar360. The whole file is read into
 * memory and then deserialized with ObjectInputStream.
 */
package com.ez08.estar.image;

import com.ez08.support.EzApp;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

public final class CacheStore {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static HashMap loadSavedMap() {
		HashMap map = null;
		FileInputStream fileStream;
		try {
			fileStream = EzApp.appContext.openFileInput("EStar360");
		} catch (FileNotFoundException e) {
			// A missing file yields null rather than an exception.
			return null;
		}
		try {
			if (fileStream.available() < 0) {
				fileStream.close();
				return null;
			}
			// The buffer is sized from available() and filled by a single read.
			byte[] buffer = new byte[fileStream.available()];
			fileStream.read(buffer);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
			ObjectInputStream objectStream = new ObjectInputStream(byteStream);
			map = (HashMap) objectStream.readObject();
			fileStream.close();
			byteStream.close();
			objectStream.close();
			return map;
		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// After an I/O or class error the stack trace is printed, and map is returned as it
		// stands: null unless readObject had already succeeded.
		return map;
	}
}
