package com.garrofen.acscan.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import android.content.Context;

/**
 * The scan-line files on the card: record.txt for scans made logged out and one file per user.
 * Each line is "date@baseinfo@productid@json[@type]" (or with "Πα" between the fields). The screens
 * and the reminders import the lines into SQLite, so reading a file hands its lines over and
 * empties it.
 */
public class FileHelper {
	private final File dir;

	public FileHelper(Context context) {
		File external = context.getExternalFilesDir(null);
		dir = external != null ? external : context.getFilesDir();
		dir.mkdirs();
	}

	public File createSDFile() throws IOException {
		return createFile("record");
	}

	public File createSDFile(String username) throws IOException {
		return createFile(username);
	}

	public ArrayList<String> readFileByLines() {
		return readLines(new File(dir, "record.txt"));
	}

	public ArrayList<String> readFileByLines(String username) {
		return readLines(new File(dir, username + ".txt"));
	}

	private File createFile(String name) throws IOException {
		File file = new File(dir, name + ".txt");
		file.createNewFile();
		return file;
	}

	private ArrayList<String> readLines(File file) {
		ArrayList<String> lines = new ArrayList<String>();
		if (!file.exists()) {
			return lines;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						lines.add(line);
					}
				}
			} finally {
				reader.close();
			}
			new FileOutputStream(file).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}
}
