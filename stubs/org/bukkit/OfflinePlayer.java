/* Stand-in for the Bukkit server API: only what the BanManager plug-in calls. */
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	boolean isOnline();

	Player getPlayer();
}
