/* Stand-in for the Bukkit server API: only what the BanManager plug-in calls. */
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.player(name);
	}

	public static void broadcastMessage(String message) {
		broadcast(message, null);
	}

	/** Sends the message to the console and every online player holding the permission. */
	public static void broadcast(String message, String permission) {
		for (Player player : server.online()) {
			if (permission == null || player.hasPermission(permission)) {
				player.sendMessage(message);
			}
		}
		server.console.sendMessage(message);
	}
}
