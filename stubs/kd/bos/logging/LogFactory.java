/* Stand-in of the host platform: loggers, handed on to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {
	private LogFactory() {
	}

	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			@Override
			public void info(String message) {
				logger.info(message);
			}

			@Override
			public void error(String message) {
				logger.severe(message);
			}
		};
	}
}
