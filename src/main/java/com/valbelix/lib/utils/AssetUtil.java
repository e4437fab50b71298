/*
 * Copies assets to files and reads or writes whole text files, reporting failures they catch by
 * returning false or null rather than throwing. Methods that open a stream release it in a finally
 * block through CommonUtil.closeSilently, and readStringFromFile hands decoding to
 * readStringFromInputStream, which reads UTF-8 line by line.
 */
package com.valbelix.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AssetUtil {
	/**
	 * move a file from assets
	 * 
	 * **/
	public static boolean moveFileFromAsset(Context context, String srcPath, String desPath){
		// Empty or null paths fail at once with false, before any asset or file is opened.
		if(TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(desPath)){
			return false;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(srcPath);
			File file = new File(desPath);
			fos = new FileOutputStream(file);
			// Copies in 4096-byte chunks; read returns -1 only at end of stream.
			byte[] buffer = new byte[4096];
			int byteCount;
			while((byteCount = is.read(buffer)) != -1){
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			// Any failure, such as a missing asset, lands here; desPath goes to
			// FileUtil.deleteFile and the method returns false.
			e.printStackTrace();
			FileUtil.deleteFile(desPath);
		} finally {
			CommonUtil.closeSilently(is);
			CommonUtil.closeSilently(fos);
		}
		return false;
	}

	/**
	 * 从Asset读取String
	 * **/
	public static String readStringFromAsset(Context context, String assetName){
		// Stays null for an empty name or when opening or converting the asset fails.
		String content = null;
		if(TextUtils.isEmpty(assetName)){
			return content;
		}
		
		InputStream is = null;
		try {
			is = context.getAssets().open(assetName);
			content = CommonUtil.changeIsToStr(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			CommonUtil.closeSilently(is);
		}
		
		return content;
	}
	
	/**
	 * 将字符串写入文件
	 * **/
	public static boolean writeStringToFile(String content, File file){
		FileWriter writer = null;
		try {
			FileUtil.createFile(file);
			// FileWriter encodes with the platform default charset and replaces any existing
			// content.
			writer = new FileWriter(file);
			writer.write(content);
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(writer);
		}
		return false;
	}

	/**
	 * 从文件读取String
	 * */
	public static String readStringFromFile(File file){
		// Null when opening or reading the file fails.
		String content = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			content = readStringFromInputStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(is);
		}
		return content;
	}

	/**
	 * 从InputStream中读取String
	 * */
	public static String readStringFromInputStream(InputStream is){
		// Line terminators are dropped, so a stream holding "a\nb" yields "ab"; the stream is left
		// open for the caller to close.
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line = null;
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
}
