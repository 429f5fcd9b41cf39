/*
 * Handles /unmute by resolving a player name to a UUID through a per-name file in the UUID folder,
 * then rewriting that player's record in the players folder so its muteEnd is the current time.
 * The record is read token by token in a fixed label order (an optional Names block, then
 * Warnings, Kicks, Mutes, Bans, banReason, banEndDate and muteEnd) and written back in that same
 * order, so reading and writing must stay in step. A missing record is first created from a
 * default template and then read like any other.
 */
package me.Xerox262.BanManager.Commands;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class UnMuteExecutor implements CommandExecutor {
	private BanManagerControl plugin;
	public UnMuteExecutor(BanManagerControl plugin) {
		this.plugin = plugin;
	}
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Without the unmute permission the sender gets an error and false is returned.
		if(sender.hasPermission(new Permissions().BanManagerUnMute)) {
			if((args.length != 1)) {
				sender.sendMessage(ChatColor.RED + "Usage: /unmute <player-name>");
				return true;
			}
			if (args.length == 1) {
				long CurrentTime = System.currentTimeMillis();
				// Names are lowercased, so Steve and steve both map to UUID/steve.yml.
				String playerName = args[0].toLowerCase();
				String playerUUID = null;
				final File playerToLookupFile = new File(this.plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
				// The canonical parent must be the UUID folder itself, so a name such as ../x or
				// a/b resolves elsewhere and gets the usage message rather than reading another
				// file.
				if (!isInFolder(new File(this.plugin.getDataFolder() + File.separator + "UUID"), playerToLookupFile)) {
					sender.sendMessage(ChatColor.RED + "Usage: /unmute <player-name>");
					return true;
				}
				try {
					final Scanner scanner = new Scanner(playerToLookupFile);
					// The first whitespace-separated token of the name file is taken as the UUID.
					playerUUID = scanner.next();
					scanner.close();
				}
				catch (FileNotFoundException e1) {
					sender.sendMessage(ChatColor.RED + "That player has never joined the server");
					return true;
				}
				final File playerFile = new File(this.plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml");
				final File playerUUIDFile = new File(this.plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
				int warnings = 0, kicks = 0, mutes = 0, bans = 0;
				String banReason = "", banEnd = "100", muteEnd = "100";
				// Fresh records start with zero counters and both end dates set to the time this
				// command began.
				final String defaultPlayerFile = "Warnings: " + warnings + "\n" + "Kicks: " + kicks + "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" + "banReason: " + "null" + "\n" + "banEndDate: " + CurrentTime + "\n" + "muteEnd: " + CurrentTime;
				if (!playerFile.exists()) {
					try {
						playerFile.createNewFile();					
						Files.write(defaultPlayerFile.getBytes(), playerFile);
					}
					catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// The name file is deleted and rewritten with the UUID just read from it.
				try {
					if (playerUUIDFile.exists()) {
						playerUUIDFile.delete();
					}
					playerUUIDFile.createNewFile();
					Files.write(playerUUID.getBytes(), playerUUIDFile);
				}
				catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					final Scanner scanner = new Scanner(playerFile);
					final boolean setnames = false;
					String scannerData = scanner.next();
					String playerNames = "";
					// An optional leading block of tokens is kept, from one containing Names: up
					// to the first containing Warnings:, and is written back as one space-joined
					// line.
					if (scannerData.contains("Names:")) {
						while (!scannerData.contains("Warnings:") && !setnames) {
							playerNames = playerNames + scannerData + " ";
							scannerData = scanner.next();
						}
					}
					if ("Warnings:".equalsIgnoreCase(scannerData)) {
						warnings = scanner.nextInt();
					}
					if ("Kicks:".equalsIgnoreCase(scanner.next())) {
						kicks = scanner.nextInt();
					}
					if ("Mutes:".equalsIgnoreCase(scanner.next())) {
						mutes = scanner.nextInt();
					}
					if ("Bans:".equalsIgnoreCase(scanner.next())) {
						bans = scanner.nextInt();
					}
					if ("banReason:".equalsIgnoreCase(scanner.next())) {
						// With newline as the delimiter the rest of the line is taken, leading
						// space included, so banReason: null yields " null" and writing
						// "banReason:" plus it restores the line; ampersands become section signs,
						// and reset() brings back whitespace delimiting for the tokens that
						// follow.
						banReason = scanner.useDelimiter("\n").next().replaceAll("&", "\u00a7");
						scanner.reset();
						if ("banEndDate:".equalsIgnoreCase(scanner.next())) {
							banEnd = scanner.next().trim();
						}
						if("muteEnd:".equalsIgnoreCase(scanner.next())) {
							muteEnd = scanner.next().trim();
						}
					}
					try { 
						if (playerFile.exists()) {
							Bukkit.broadcastMessage(ChatColor.RED + args[0] + " was unmuted.");
							// Only muteEnd changes: it becomes the current time, while the
							// counters, reason and ban end are written back as they were read.
							final String updatedPlayerFile = playerNames + "\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks + "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" + "banReason:" + banReason + "\n" + "banEndDate: " + banEnd + "\n" + "\n" + "muteEnd: " + System.currentTimeMillis();
							Files.write(updatedPlayerFile.getBytes(), playerFile);
						} else {
							playerFile.createNewFile();
							Files.write(defaultPlayerFile.getBytes(), playerFile);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e5) {
						e5.printStackTrace();
					}
					scanner.reset();
					scanner.close();
					return true;
				} catch (Exception e5) {
					e5.printStackTrace();
					return true;
				}
			}
		} else {
			sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED + " you do not have permission to execute /unmute");
			sender.sendMessage(ChatColor.RED + "If you feel this is a mistake ask a admin about the permission" + "\n" + " BanManager.Mute");
			return false;
		}
		return false;
	}
	/**
	 * Compares canonical paths, so . and .. segments and links are resolved before the parent is
	 * checked; an I/O error while resolving counts as not inside.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			final File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(folder.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
}
