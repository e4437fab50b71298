package com.valbelix.lib.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * True when the file is gone afterwards.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	/**
	 * Creates the parent folders, then the file if it does not exist yet.
	 */
	public static void createFile(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("cannot create " + file);
		}
	}
}
