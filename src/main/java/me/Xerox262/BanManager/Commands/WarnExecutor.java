/*
 * Handles /warn by telling an online player they were warned with the given message, broadcasting
 * it to holders of BanManager.Warn.Notify, and raising the Warnings count in that player's record.
 * The UUID is read from a per-name file in the UUID folder, or taken from the online player when
 * that file is missing, and the file is then rewritten with it. The record in the players folder
 * is parsed in a fixed label order and written back in the same order with only the warning count
 * changed.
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
import org.bukkit.entity.Player;

public class WarnExecutor implements CommandExecutor {
	private BanManagerControl plugin;
	public WarnExecutor(BanManagerControl plugin) {
		this.plugin = plugin;
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(sender.hasPermission(new Permissions().BanManagerWarn)) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /warn <player-name>");
				return true;
			}
			final Player warn = this.plugin.getServer().getPlayer(args[0]);
			// The lookup returns null both for offline players and for names matching nobody.
			if ((warn == null) && (sender.hasPermission(new Permissions().BanManagerWarn))) {
				sender.sendMessage(ChatColor.RED + args[0] + " is not online.");
				return true;
			}
			String message = "";
			// Only a warn that carries a reason is acted on; a bare /warn <name> for an online
			// player falls through and returns false.
			if((args.length > 1) && sender.hasPermission(new Permissions().BanManagerWarn)) {
				// Arguments after the name are joined, each followed by a space, so /warn Bob spam
				// chat gives "spam chat ".
				for(int i = 1; i < args.length; i++) {
					message = message + args[i] + " ";
				}
				warn.sendMessage(ChatColor.DARK_GREEN + sender.getName() + ChatColor.RED + " has warned you for " + message);
				Bukkit.broadcast(ChatColor.DARK_GREEN + sender.getName() + ChatColor.RED + " has warned " + ChatColor.GOLD + args[0] + ChatColor.RED + " for " + message, "BanManager.Warn.Notify");
				// The record is found by the warned player's own name; args[0] may be only its start.
				String playerName= warn.getName().toLowerCase();
				String playerUUID = null;
				File playerToLookupFile = new File(this.plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
				// The canonical parent of the name file must be the UUID folder itself, otherwise
				// the usage message is sent and nothing is read.
				if (!isInFolder(new File(this.plugin.getDataFolder() + File.separator + "UUID"), playerToLookupFile)) {
					sender.sendMessage(ChatColor.RED + "Incorrect Usage: /warn <player-name>");
					return true;
				}
				try {
					Scanner scanner1 = new Scanner(playerToLookupFile);
					playerUUID = scanner1.next();
					scanner1.close();
				}
				catch (FileNotFoundException e1) {
					// A player with no name file yet is keyed by their live UUID, and that file is
					// created just below.
					playerUUID = warn.getUniqueId().toString();
				}
				File playerFile = new File(this.plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml");
				File playerUUIDFile = new File(this.plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
				int warnings = 0, kicks = 0, mutes = 0, bans = 0;
				String banReason = "";
				String banEnd = "100";
				String muteEnd = "100";
				// Unlike the unmute template, both end dates here are the fixed value 100 rather
				// than the current time.
				String defaultPlayerFile = "Warnings: 0\nKicks: 0\nMutes: 0\nBans: 0\n\nbanReason: null\nbanEndDate: 100\nmuteEnd: 100";
				if (!playerFile.exists()) {
					try {
						playerFile.createNewFile();					
						Files.write(defaultPlayerFile.getBytes(), playerFile);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {
					if (playerUUIDFile.exists()) {
						playerUUIDFile.delete();
					}
					playerUUIDFile.createNewFile();
					Files.write(playerUUID.getBytes(), playerUUIDFile);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					boolean setnames = false;
					Scanner scanner = new Scanner(playerFile);
					String playerNames = "";
					String scannerData = scanner.next();
					// Each pass reads every label once, and setnames stops the Names block from
					// being gathered again if tokens remain for a second pass.
					while(scanner.hasNext()) {
						if(scannerData.contains("Names:")) {
							while(!(scannerData.contains("Warnings:")) && !setnames) {
								playerNames = playerNames + scannerData + " ";
								scannerData = scanner.next();
							}
							setnames = true;
						}
						if("Warnings:".equalsIgnoreCase(scannerData)) {
							warnings = scanner.nextInt();
							// The stored count plus one is what gets written back, so Warnings: 2
							// becomes Warnings: 3.
							warnings++;
						}
						if("Kicks:".equalsIgnoreCase(scanner.next())) {
							kicks = scanner.nextInt();
						}
						if("Mutes:".equalsIgnoreCase(scanner.next())) {
							mutes = scanner.nextInt();
						}
						if("Bans:".equalsIgnoreCase(scanner.next())) {
							bans = scanner.nextInt();
						}
						if("banReason:".equalsIgnoreCase(scanner.next())) {
							// Newline delimiting takes the rest of the reason line, leading space
							// included, and reset() restores whitespace tokens before the date
							// labels are read.
							banReason = scanner.useDelimiter("\n").next().replaceAll("&", "§");
							scanner.reset();
							if("banEndDate:".equalsIgnoreCase(scanner.next())) {
								banEnd = scanner.next().trim();
							} else {
								this.plugin.log.info("Can't define banEnd");									
							}
							if("muteEnd:".equalsIgnoreCase(scanner.next())) {
								muteEnd = scanner.next().trim();
							} 
						} else {
							this.plugin.log.info("Can't define muteEnd");
						}
					}
					try { 
						if (playerFile.exists()) {
							// banEnd and muteEnd are written back exactly as read, so an existing
							// mute or ban end is kept.
							String updatedPlayerFile = playerNames + "\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks + "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" + "banReason:" + banReason + "\n" + "banEndDate: " + banEnd + "\n" + "\n" + "muteEnd: " + muteEnd;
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
					return false;
				}
			}
		} else {
			sender.sendMessage(ChatColor.DARK_RED + "ERROR: " + ChatColor.RED + "you do not have permission to execute /warn player");
			sender.sendMessage("If you feel this is a mistake ask a Server-Administrator about the permission BanManager.Warn"); return true;
		}
		return false;
	}
	/**
	 * Resolves both paths canonically and requires the file's parent to equal the folder; an I/O
	 * error counts as not inside.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(folder.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
}
