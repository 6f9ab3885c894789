/*
 * Appends text entries to log.txt at the root of external storage, and does nothing when storage
 * is not mounted. Each call opens the file, appends to it and closes it.
 */
package com.garrofen.acscan.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDCard {
	
	public static final String logfilename = "log.txt";
	
	/**
	 * Writes a timestamp formatted yyyy-MM-dd HH:mm:ss, the tag, the info and a blank line, each
	 * ending in CRLF, so entries are separated by an empty line.
	 */
	public static void writeLog(String sTag, String info){
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)){
			try{
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path.getAbsolutePath() + File.separator
						+ logfilename);
				if (!file.exists()) {
					file.createNewFile();
				}
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				// Append mode keeps earlier entries.
				FileOutputStream out = new FileOutputStream(file, true);
				out.write(date.getBytes());
				out.write("\r\n".getBytes());
				out.write(sTag.getBytes());
				out.write("\r\n".getBytes());
				out.write(info.getBytes());
				out.write("\r\n".getBytes());
				out.write("\r\n".getBytes());
				out.close();
			} catch(IOException e){
				// getStackTrace only returns the trace, so a failed write is not reported
				// anywhere.
				e.getStackTrace();
			}
		}
	}
	
	/**
	 * Writes a blank line and then the tag, with no timestamp or info.
	 */
	public static void writeLog(String sTag){
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)){
			try{
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path.getAbsolutePath() + File.separator
						+ logfilename);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(file, true);
				out.write("\r\n".getBytes());
				out.write(sTag.getBytes());
				out.write("\r\n".getBytes());
				out.close();
			} catch(IOException e){
				e.getStackTrace();
			}
		}
	}

}
