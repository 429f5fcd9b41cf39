/* Stand-in for the Bukkit server API: only what the BanManager plug-in calls. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
	UUID getUniqueId();

	void kickPlayer(String message);
}
