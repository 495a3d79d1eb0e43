/*
 * Reads /db.properties once at class load and registers its driver; every makeConnection opens a
 * fresh connection for the caller to close.
 */
package net.beldelix;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * 数据库连接：读取 classpath 上的 db.properties
 */
public class ConnTools {

	private static final Properties PROPS = new Properties();

	static {
		// If the resource is absent, in is null and load throws, so class initialization fails and
		// later uses get NoClassDefFoundError.
		try (InputStream in = ConnTools.class.getResourceAsStream("/db.properties")) {
			PROPS.load(in);
			Class.forName(PROPS.getProperty("driver"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Connection makeConnection() {
		try {
			return DriverManager.getConnection(PROPS.getProperty("url"),
					PROPS.getProperty("user"), PROPS.getProperty("password"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
