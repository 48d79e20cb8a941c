/*
 * Returns true only when the path is non-blank and names something that exists; it returns false
 * for null, blank or missing paths and for any exception thrown while checking.
 */
package com.bravolin.photopicker.utils;

import android.util.Log;

import java.io.File;

public class FileUtils {

	public static boolean fileIsExists(String strFile) {
		if (strFile == null || strFile.trim().length() <= 0) {
			return false;
		}
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
			Log.e("TMG", strFile + "file not exists");
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
