/*
 * Takes one warning off an online player's record for /dewarn. The player's UUID comes from the
 * name-keyed lookup file or from the server, both that file and players/<uuid>.yml are written so
 * they exist, and the record is then parsed in a fixed label order, its warning count lowered and
 * every field rewritten. Holders of BanManager.Warn.Notify see who removed the warning.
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

public class DewarnExecutor implements CommandExecutor {


	private BanManagerControl plugin;

	public DewarnExecutor(BanManagerControl plugin) { this.plugin = plugin; }

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		//Check if the player has the correct permissions
		if(sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /dewarn <player-name>");
				return true;
			}
			// The player must be online; its UUID still comes from the stored lookup file, or from
			// the server when that file is missing.
			Player target = this.plugin.getServer().getPlayer(args[0]);

			// Ending here keeps target non-null for getName() and getUniqueId() below.
			if(target == null && sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
				sender.sendMessage(ChatColor.RED + args[0] + " is not online.");
				return true;
			}

			if(args.length > 1 && sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /dewarn <player-name>");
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

			// A record created here starts with Warnings: 0, so the check below stops with the
			// already-0 message and nothing is broadcast.
			if(!playerFile.exists()){
				try {
					playerFile.createNewFile();
					Files.write(defaultPlayerFile.getBytes(), playerFile);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// The lookup file is rewritten with the resolved UUID, so a UUID from the server is
			// stored for the next lookup.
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

				// A leading Names: section is gathered token by token, each with a trailing space,
				// until a token containing Warnings:, and written back first.
				if(scannerData.contains("Names:")){
					while(!scannerData.contains("Warnings:") && !setnames){
						playerNames = playerNames + scannerData + " ";
						scannerData = scanner.next();
					}
					setnames = true;
				}

				if("Warnings:".equalsIgnoreCase(scannerData)){
					warnings =scanner.nextInt();
					// The check only runs when the token equals Warnings:; 0 returns before any
					// write, so warnings never go negative, while Warnings: 2 is saved as 1.
					if(warnings > 0){
						warnings--;
					}else{
						sender.sendMessage(ChatColor.RED + "That player already has 0 warnings!");
						scanner.close();
						return true;
					}
				}
				if("Kicks:".equalsIgnoreCase(scanner.next())){
					kicks = scanner.nextInt();
				}
				if("Mutes:".equalsIgnoreCase(scanner.next())){
					mutes = scanner.nextInt();
				}
				if("Bans:".equalsIgnoreCase(scanner.next())){
					bans =  scanner.nextInt();
				}

				if("banReason:".equalsIgnoreCase(scanner.next())){
					// With a newline delimiter next() yields the rest of the line, leading space
					// kept, and & becomes §; reset() returns to whitespace splitting for the last
					// labels.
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
						// banReason: is written without a space because the reason read above
						// begins with one, so " null" becomes "banReason: null" again.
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


				// Only holders of BanManager.Warn.Notify receive this, and the player is named as
				// typed.
				Bukkit.broadcast(ChatColor.RED + sender.getName() + " removed a warning from " + ChatColor.DARK_GREEN + args[0], "BanManager.Warn.Notify");
				return true;
			}catch(Exception e){
				e.printStackTrace();
				// A record out of layout, such as text where nextInt() expects a number, ends
				// here; false makes Bukkit show the usage message.
				return false;
			}

		} else {
			sender.sendMessage(ChatColor.DARK_RED + "ERROR: " + ChatColor.RED + "you do not have permission to execute /dewarn player");
			sender.sendMessage("If you feel this is a mistake ask a Server-Administrator about the permission BanManager.Reset.Warn");
			return true;
		}

	}

}
