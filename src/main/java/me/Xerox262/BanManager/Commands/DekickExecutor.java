/*
 * Takes one kick off an online player's stored record for /dekick. It resolves the player's UUID
 * from the per-name file in the UUID folder, makes sure that file and players/<uuid>.yml exist,
 * then reads the record token by token, lowers the kick count and writes every field back. Holders
 * of BanManager.Warn.Notify are told who removed the kick.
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

public class DekickExecutor implements CommandExecutor {


	private BanManagerControl plugin;

	public DekickExecutor(BanManagerControl plugin) { this.plugin = plugin; }

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		//Check if the player has the correct permissions
		if(sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /dekick <player-name>");
				return true;
			}
			// The target must be online, but the name is turned into a UUID through the stored
			// lookup file; the server's is used only when that file is missing.
			Player target = this.plugin.getServer().getPlayer(args[0]);

			// Stopping here keeps target non-null for the name and UUID steps below.
			if(target == null && sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
				sender.sendMessage(ChatColor.RED + args[0] + " is not online.");
				return true;
			}

			if(args.length > 1 && sender.hasPermission(new Permissions().BanManagerResetDeWarn)) {
				sender.sendMessage(ChatColor.RED + "Incorrect Usage: /dekick <player-name>");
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

			// A new record gets the default text, so the parse below reads Kicks: 0 and stops with
			// the already-0 message instead of broadcasting.
			if(!playerFile.exists()){
				try {
					playerFile.createNewFile();
					Files.write(defaultPlayerFile.getBytes(), playerFile);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// Rewriting the lookup file stores the resolved UUID, so one taken from the server is
			// found by the next lookup.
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

				// A record may start with a Names: section; its tokens, each followed by a space,
				// are gathered up to the token containing Warnings: and written back as the first
				// line.
				if(scannerData.contains("Names:")){
					while(!scannerData.contains("Warnings:") && !setnames){
						playerNames = playerNames + scannerData + " ";
						scannerData = scanner.next();
					}
					setnames = true;
				}

				if("Warnings:".equalsIgnoreCase(scannerData)){
					warnings = scanner.nextInt();
				}
				// Labels are read in a fixed order; if one doesn't match, its number is left
				// unread. A count of 0 returns before anything is written, so kicks never drop
				// below zero; Kicks: 3 is saved as 2.
				if("Kicks:".equalsIgnoreCase(scanner.next())){
					kicks = scanner.nextInt();
					if(kicks > 0){
						kicks--;
					}else{
						sender.sendMessage(ChatColor.RED + "That player already has 0 kicks!");
						scanner.close();
						return true;
					}
				}
				if("Mutes:".equalsIgnoreCase(scanner.next())){
					mutes = scanner.nextInt();
				}
				if("Bans:".equalsIgnoreCase(scanner.next())){
					bans =  scanner.nextInt();
				}

				if("banReason:".equalsIgnoreCase(scanner.next())){
					// With a newline delimiter next() returns the rest of the line after the
					// label, leading space included, such as " null", and & becomes the §
					// colour-code marker; reset() brings back whitespace tokens for the later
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
						// banReason: is joined without a space because the stored reason keeps its
						// own, so " null" is saved again as "banReason: null".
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


				// Goes only to holders of BanManager.Warn.Notify and names the player as typed,
				// not the resolved name.
				Bukkit.broadcast(ChatColor.RED + sender.getName() + " removed a kick from " + ChatColor.DARK_GREEN + args[0], "BanManager.Warn.Notify");
				return true;

			}catch(Exception e){
				e.printStackTrace();
				// Reached when the record breaks the expected layout, such as text where a number
				// should be; false makes Bukkit show the command's usage text.
				return false;
			}

		} else {
			sender.sendMessage(ChatColor.DARK_RED + "ERROR: " + ChatColor.RED + "you do not have permission to execute /dekick player");
			sender.sendMessage("If you feel this is a mistake ask a Server-Administrator about the permission BanManager.Reset.Warn");
			return true;
		}

	}

}
