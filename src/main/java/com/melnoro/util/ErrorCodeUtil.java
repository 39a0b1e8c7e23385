/*
 * Looks up user-facing error messages by code in properties files bundled as class-path resources
 * under /assets. One Properties object is cached statically together with the path it was loaded
 * for, and a request for a different locale file replaces it, so alternating between locales
 * reloads the file on each switch. A code is turned into the key "err-" plus the code, and a key
 * that is not in the file yields null.
 */
package com.melnoro.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class ErrorCodeUtil {
	private static final String FILE_PREFIX_PATH = "/assets/errorcode-";
	private static final String FILE_SUFFIX_PATH = ".properties";
	private static final String FILE_DEFAULT_PATH = "/assets/errorcode.properties";
	private static final String PREFIX_CODE = "err-";
	private static Properties properties = null;
	/** The file that properties were loaded for. */
	private static String propertiesPath = null;
	public static final String TEMP_ERROR_CODE_2004 = "2004";
	/**
	 * Resolves the locale to a resource path, so Locale.CHINESE gives
	 * "/assets/errorcode-zh.properties" and null gives the default file. When the language file is
	 * absent, the default file is loaded, but the cache still records the language path, so the
	 * fallback is not read again on the next call with the same locale.
	 */
	private static Properties getProperties(Locale locale) {
		String path = getLocaleFilePath(locale);
		if (properties == null || !path.equals(propertiesPath)) {
			Properties props = new Properties();
			InputStream in = ErrorCodeUtil.class.getResourceAsStream(path);
			if (in == null) // no file for this language: the default messages
				in = ErrorCodeUtil.class.getResourceAsStream(FILE_DEFAULT_PATH);
			try (InputStream stream = in) {
				props.load(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			properties = props;
			propertiesPath = path;
		}
		return properties;
	}

	/**
	 * Uses the default file, so code "1020" is looked up under the key "err-1020".
	 */
	public static String getErrorMsg(String errorCode) {
		return getProperties(null) != null?getProperties(null).getProperty(PREFIX_CODE + errorCode):"";
	}

	public static String getErrorMsg(String errorCode, Locale locale) {
		return getProperties(locale)!=null?getProperties(locale).getProperty(PREFIX_CODE + errorCode):"";
	}


	private static String getLocaleFilePath(Locale locale) {
		String path;
		if (locale != null) {
			path = FILE_PREFIX_PATH + locale.getLanguage()
					+ FILE_SUFFIX_PATH;
		} else {
			path = FILE_DEFAULT_PATH;
		}
		return path;
	}

}
