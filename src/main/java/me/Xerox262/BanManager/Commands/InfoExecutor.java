/*
 * Answers /info for a sender holding BanManager.Info. It turns the lowercased name into a UUID
 * through the lookup file, refusing any path that resolves outside the UUID folder. It then scans
 * that player's record token by token and sends the names line and each counter in record order,
 * reading past other keys. Every path returns true, so the server never adds its own usage line.
 */
package me.Xerox262.BanManager.Commands;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /info <player>: sends the names and the Warnings, Kicks, Mutes and Bans counts stored in
 * players/<uuid>.yml, the UUID being read from UUID/<name>.yml.
 */
public class InfoExecutor implements CommandExecutor {

	private BanManagerControl plugin;

	public InfoExecutor(BanManagerControl plugin) {
		this.plugin = plugin;
	}

	/**
	 * Canonical paths resolve "..", "." and links first, and the separator that is added stops a
	 * sibling folder such as UUIDx from passing. Example: the name ../x gives UUID/../x.yml,
	 * canonically BanManager/x.yml, which fails. An IOException counts as outside.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender.hasPermission(new Permissions().BanManagerInfo)) {
			if (args.length != 1) {
				sender.sendMessage(ChatColor.RED + "Usage: /info <player-name>");
				return true;
			}
			File playerToLookupFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + args[0].toLowerCase() + ".yml");
			if (!playerToLookupFile.exists() || !isInFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile)) {
				sender.sendMessage(ChatColor.RED + args[0] + " has never joined the server");
				return true;
			}
			try {
				Scanner scanner1 = new Scanner(playerToLookupFile);
				// The lookup file's first token is the UUID.
				String playerUUID = scanner1.next();
				scanner1.close();
				Scanner scanner = new Scanner(new File(plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml"));
				String playerNames = "";
				while (scanner.hasNext()) {
					String scannerData = scanner.next();
					// The names run includes the "Names:" token itself and stops at "Warnings:",
					// so "Names: steve" goes out as one message. The loop leaves scannerData at
					// "Warnings:", which the next check reports, so that check must stay a
					// separate if.
					if (scannerData.contains("Names:")) {
						while (!scannerData.contains("Warnings:")) {
							playerNames = playerNames + scannerData + " ";
							scannerData = scanner.next();
						}
						sender.sendMessage(ChatColor.GOLD + playerNames.trim());
					}
					if ("Warnings:".equalsIgnoreCase(scannerData) || "Kicks:".equalsIgnoreCase(scannerData)
							|| "Mutes:".equalsIgnoreCase(scannerData) || "Bans:".equalsIgnoreCase(scannerData)) {
						sender.sendMessage(ChatColor.GOLD + scannerData + " " + ChatColor.RED + scanner.nextInt());
					}
				}
				scanner.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED + " you do not have permission to execute /info");
		sender.sendMessage("If you feel this is a mistake ask a admin about the permission BanManager.Info");
		return true;
	}
}
