/* Stand-in for the Bukkit server API: only what the BanManager plug-in calls. */
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
