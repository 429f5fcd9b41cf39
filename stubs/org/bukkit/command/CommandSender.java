/* Stand-in for the Bukkit server API: only what the BanManager plug-in calls. */
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);

	default boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}
}
