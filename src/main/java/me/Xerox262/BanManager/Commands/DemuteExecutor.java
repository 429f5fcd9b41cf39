/*
 * Takes one mute off an online player's record for /demute. The UUID is read from the player's
 * lookup file, or taken from the server, then both the lookup file and players/<uuid>.yml are
 * written so they exist; the record is parsed label by label, its mute count lowered and the whole
 * record saved again. The change is broadcast to holders of BanManager.Warn.Notify.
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

public class DemuteExecutor implements CommandExecutor {


	private BanManagerControl plugin;

	public DemuteExecutor(BanManagerControl plugin) { this.plugin = plugin; }

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		//Check if the player has the correct permissions
		if(sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /demute <player-name>");
				return true;
			}
			// The target must be online, but its UUID is taken from the stored lookup file; the
			// server's is used only when that file is missing.
			Player target = this.plugin.getServer().getPlayer(args[0]);

			// Returning here is what lets target.getName() below run without a null check.
			if(target == null && sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
				sender.sendMessage(ChatColor.RED + args[0] + " is not online.");
				return true;
			}

			if(args.length > 1 && sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /demute <player-name>");
				return true;
			}

			// The record is found by the online player's own name; args[0] may be only its start.
			String playerName = target.getName().toLowerCase();
			String playerUUID = null;
			//Get UUID
			File playerToLookupFile = new File(this.plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
			try {
				Scanner scanner1 = new Scanner(playerToLookupFile);
				playerUUID = scanner1.next();
				scanner1.close();
			} catch (FileNotFoundException e1) {
				playerUUID = target.getUniqueId().toString();
			}

			// The record is keyed by UUID, so a renamed player keeps it once the lookup file
			// points to the same UUID.
			File playerFile = new File(this.plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml");
			File playerUUIDFile = new File(this.plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");

			int warnings = 0;
			int kicks = 0;
			int mutes = 0;
			int bans = 0;
			String banReason = "";
			String banEnd = "100";
			String muteEnd = "100";

			String defaultPlayerFile = "Warnings: 0\nKicks: 0\nMutes: 0\nBans: 0\n" +
					"\nbanReason: null\nbanEndDate: 100\nmuteEnd: 100";

			// Default text means a fresh record holds Mutes: 0, so the command ends with the
			// already-0 message and no broadcast.
			if(!playerFile.exists()){
				try {
					playerFile.createNewFile();
					Files.write(defaultPlayerFile.getBytes(), playerFile);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// The lookup file is replaced by the resolved UUID, which saves a server-supplied UUID
			// for later lookups.
			try {
				if(playerUUIDFile.exists()){
					playerUUIDFile.delete();
				}
				playerUUIDFile.createNewFile();

				Files.write(playerUUID.getBytes(), playerUUIDFile);
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			try{
				Scanner scanner = new Scanner(playerFile);
				banReason = "";
				String scannerData = scanner.next();
				boolean setnames = false;
				String playerNames = "";

				// Tokens of a leading Names: section are collected with a trailing space each
				// until one containing Warnings: appears; they become the first line written back.
				if(scannerData.contains("Names:")){
					while(!scannerData.contains("Warnings:") && !setnames){
						playerNames = playerNames + scannerData + " ";
						scannerData = scanner.next();
					}
					setnames = true;
				}

				if("Warnings:".equalsIgnoreCase(scannerData)){
					warnings =scanner.nextInt();
				}
				if("Kicks:".equalsIgnoreCase(scanner.next())){
					kicks = scanner.nextInt();
				}
				// Counts are read by fixed label order; a mismatched label leaves its number
				// unread. Mutes: 0 returns without writing, so the count never goes negative;
				// Mutes: 1 is saved as 0.
				if("Mutes:".equalsIgnoreCase(scanner.next())){
					mutes = scanner.nextInt();
					if(mutes> 0){
						mutes--;
					}else{
						sender.sendMessage(ChatColor.RED + "That player already has 0 mutes!");
						scanner.close();
						return true;
					}
				}
				if("Bans:".equalsIgnoreCase(scanner.next())){
					bans =  scanner.nextInt();
				}

				if("banReason:".equalsIgnoreCase(scanner.next())){
					// The newline delimiter makes next() return the remainder of the line, leading
					// space kept, with & turned into §; reset() restores whitespace splitting for
					// banEndDate and muteEnd.
					banReason = scanner.useDelimiter("\n").next().replaceAll("&","§");
					scanner.reset();
					if("banEndDate:".equalsIgnoreCase(scanner.next())){
						banEnd = scanner.next().trim();
					}
					if("muteEnd:".equalsIgnoreCase(scanner.next())){
						muteEnd = scanner.next().trim();
					}
				}

				try {
					if(playerFile.exists()){
						// No space follows banReason: since the reason read above already starts
						// with one.
						String updatedPlayerFile = playerNames + "\n" +
								"Warnings: " + warnings + "\n" +
								"Kicks: " + kicks + "\n" +
								"Mutes: " + mutes + "\n" +
								"Bans: " + bans + "\n" + "\n" +
								"banReason:" + banReason + "\n" +
								"banEndDate: " + banEnd + "\n" + "\n" +
								"muteEnd: " + muteEnd;
						Files.write(updatedPlayerFile.getBytes(), playerFile);
					}else{
						playerFile.createNewFile();
						Files.write(defaultPlayerFile.getBytes(), playerFile);
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}

				scanner.reset();
				scanner.close();


				// Sent only to holders of BanManager.Warn.Notify, naming the player as typed in
				// args[0].
				Bukkit.broadcast(ChatColor.RED + sender.getName() + " removed a mute from " + ChatColor.DARK_GREEN + args[0], "BanManager.Warn.Notify");
				return true;
			}catch(Exception e){
				e.printStackTrace();
				// Any parse failure, such as a word where nextInt() expects a number, lands here;
				// false makes Bukkit print the command's usage.
				return false;
			}

		} else {
			sender.sendMessage(ChatColor.DARK_RED + "ERROR: " + ChatColor.RED + "you do not have permission to execute /demute player");
			sender.sendMessage("If you feel this is a mistake ask a Server-Administrator about the permission BanManager.Reset.Warn");
			return true;
		}

	}

}
