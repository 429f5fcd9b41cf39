package me.Xerox262.BanManager.util;

/**
 * Whole counts of a time unit in a number of milliseconds. A month is 30 days and a year 12 such
 * months.
 */
public class MathClass {
	public static int getYearsRemaining(long millis) {
		return (int) (millis / (1000L * 60 * 60 * 24 * 30 * 12));
	}

	public static int getMonthsRemaining(long millis) {
		return (int) (millis / (1000L * 60 * 60 * 24 * 30));
	}

	public static int getDaysRemaining(long millis) {
		return (int) (millis / (1000L * 60 * 60 * 24));
	}

	public static int getHoursRemaining(long millis) {
		return (int) (millis / (1000L * 60 * 60));
	}

	public static int getMinutesRemaining(long millis) {
		return (int) (millis / (1000L * 60));
	}

	public static int getSecondsRemaining(long millis) {
		return (int) (millis / 1000L);
	}
}
