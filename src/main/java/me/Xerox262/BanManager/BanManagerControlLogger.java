package me.Xerox262.BanManager;

import java.util.logging.Logger;

/**
 * Writes to the server's log with the plugin's name in front.
 */
public class BanManagerControlLogger {
	private final Logger logger = Logger.getLogger("Minecraft");
	private final String prefix;

	public BanManagerControlLogger(BanManagerControl plugin) {
		prefix = "[" + plugin.getName() + "] ";
	}

	public void info(String message) {
		logger.info(prefix + message);
	}
}
