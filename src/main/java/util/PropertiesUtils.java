package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	/**
	 * Returns the value of key in the properties file fileName on the classpath, or null.
	 */
	public static String getValue(String key, String fileName) {
		// The file is reread on every call, so DBUtils keeps the values in constants.
		Properties p = new Properties();
		InputStream is = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName);
		try {
			p.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a printed IOException, the lookup runs on whatever was loaded.
		return p.getProperty(key);
	}
}
