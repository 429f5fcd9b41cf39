/*
 * Handles /deban, which removes one ban from an online player's record. It requires the
 * permission, exactly one argument and a target who is online. It resolves the UUID from the
 * lookup file, or from the player's own UUID when that file is missing. It makes sure the record
 * and lookup file exist, then reads the record in a fixed token order and writes it back with Bans
 * decreased by one and everything else carried over. Holders of BanManager.Warn.Notify are told
 * who removed the ban.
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

public class DebanExecutor implements CommandExecutor {

	private BanManagerControl plugin;

	public DebanExecutor(BanManagerControl plugin) {
		this.plugin = plugin;
	}

	/**
	 * Same containment check as in BanExecutor: both paths are compared canonically, with a
	 * trailing separator on the folder path.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		
		if (sender.hasPermission(new Permissions().BanManagerResetDeBan)) {
				
			if (args.length == 0) {
				sender.sendMessage(ChatColor.RED+"Incorrect Usage: /deban <player-name>");
				return true;
			}
			
			// The target must be online. The record is still found through the stored lookup file,
			// or the server's UUID when that file is missing.
			Player target = plugin.getServer().getPlayer(args[0]);
			
			if (target == null && sender.hasPermission(new Permissions().BanManagerResetDeBan)) {
				sender.sendMessage(ChatColor.RED + args[0] + " is not online.");
				return true;
			}
			
			// Extra arguments get the usage message and change nothing.
			if (args.length > 1 && sender.hasPermission(new Permissions().BanManagerResetDeBan)) { 
				
				sender.sendMessage(ChatColor.RED+"Incorrect Usage: /deban <player-name>");
				return true;
			}
			// The record is found by the online player's own name; args[0] may be only its start.
			String playerName=target.getName().toLowerCase();
			String playerUUID = null;
			
			File playerToLookupFile = new File (plugin.getDataFolder()+ File.separator + "UUID" + File.separator + playerName +".yml");
			// Only containment is required here, because a missing lookup file is handled by the
			// fallback in the catch below.
			if (!isInFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile)) {
				sender.sendMessage(ChatColor.RED + args[0] + " has never joined the server");
				return true;
			}
			try {
				Scanner scanner1 = new Scanner (playerToLookupFile);
				playerUUID = scanner1.next();
				scanner1.close();
			} catch (FileNotFoundException e1) {
				// The fallback UUID is written to the lookup file further down, so later commands
				// can find this player by name.
				playerUUID = target.getUniqueId().toString();
			}
			
			File playerFile = new File (plugin.getDataFolder()+ File.separator + "players" + File.separator + playerUUID + ".yml");
			//UUID file
			File playerUUIDFile = new File (plugin.getDataFolder()+ File.separator + "UUID" + File.separator + playerName +".yml");
			
			int warnings = 0;
			int kicks = 0;
			int mutes = 0;
			int bans = 0;
			String banReason = "";
			String banEnd = "100";
			String muteEnd = "100";
			// Unlike BanExecutor, the default record uses 100 rather than the current time for
			// both end values.
			String defaultPlayerFile = "Warnings: 0" + "\n" + "Kicks: 0" + "\n" + 
										"Mutes: 0" + "\n" + "Bans: 0" + "\n" + "\n" +
										
										"banReason: null" + "\n" + 
										"banEndDate: " + 100 + "\n" +
										"muteEnd: " + 100;
			
			if (!playerFile.exists()) {
				try {
					playerFile.createNewFile();
					Files.write(defaultPlayerFile.getBytes(), playerFile);

				} catch (IOException e1) {
				
					e1.printStackTrace();
				}
			}
			//writes to UUID file
			try {
				if (playerUUIDFile.exists()){
					playerUUIDFile.delete();
				}
				playerUUIDFile.createNewFile();
				Files.write(playerUUID.getBytes(), playerUUIDFile);
			} catch (IOException e2) {
		
				e2.printStackTrace();
			}
			
			try {
				Scanner scanner = new Scanner(playerFile);
				
			
						
				
				banReason = "";
				
				// Reads labels positionally: each check below consumes one token even when it does
				// not match. The record must therefore follow the exact order Warnings, Kicks,
				// Mutes, Bans, banReason, banEndDate, muteEnd, as BanExecutor writes it.
				String scannerData = scanner.next();
				boolean setnames = false;
				
				String playerNames = "";
				if (scannerData.contains("Names:")) {
					
					while (!scannerData.contains("Warnings:") && setnames == false) {
						
						playerNames = playerNames + scannerData + " ";
						scannerData = scanner.next();
			
					}
					setnames = true;
					}
				if ("Warnings:".equalsIgnoreCase(scannerData)) {
					warnings = scanner.nextInt(); 
				
				}
				if ("Kicks:".equalsIgnoreCase(scanner.next())) {
					
					kicks =  scanner.nextInt();
				}
				if ("Mutes:".equalsIgnoreCase(scanner.next())) {
					mutes =  scanner.nextInt();
					
				}
				if ("Bans:".equalsIgnoreCase(scanner.next())) {
					bans =  scanner.nextInt();
					
					// At zero the command stops before writing, so the record is left as it was,
					// apart from the lookup file and default record created above.
					if (bans<=0) {
					sender.sendMessage(ChatColor.RED + "That player already has 0 bans!");
					scanner.close();
					return true;
					}
					
					// For example, "Bans: 3" is written back as "Bans: 2".
					bans-=1;
					
					
				}
				
				if ("banReason:".equalsIgnoreCase(scanner.next())) {
					// Reads the rest of the line, including the space after the label. That is why
					// the write below adds no space after "banReason:". & is also stored as the
					// section sign from here on.
					banReason =  scanner.useDelimiter("\n").next().replaceAll("&","\u00a7");
					// Restores the default whitespace delimiter, so the following reads return
					// single label and value tokens again.
					scanner.reset();
					if("banEndDate:".equalsIgnoreCase(scanner.next())) {
						banEnd =  scanner.next().trim();
					}
					if("muteEnd:".equalsIgnoreCase(scanner.next())) {
						muteEnd =  scanner.next().trim();
					}
					
					
					}
				
				try {
					// The record was created earlier if it was missing, so the else branch writes
					// the default record only if it has vanished since then.
					if (playerFile.exists()) {
						String updatedPlayerFile = playerNames + "\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks 
								+ "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" +
								 "banReason:"+  banReason + "\n" + "banEndDate: "  + banEnd + "\n" + "\n" +
								 "muteEnd: " + muteEnd;
						Files.write(updatedPlayerFile.getBytes(), playerFile);
					}else{
						playerFile.createNewFile(); 
						Files.write(defaultPlayerFile.getBytes(), playerFile);
					}
					
				}catch (IOException e1) {
					
					e1.printStackTrace();
				} catch (Exception e5) {
					e5.printStackTrace();
				}
				
				scanner.reset();
				scanner.close();
			
				// The message uses args[0] as typed, while the record is found from the online
				// player's full name.
				Bukkit.broadcast(ChatColor.RED + sender.getName() + " removed a ban from " + ChatColor.DARK_GREEN + args[0], "BanManager.Warn.Notify");
				return true;
				
			}catch(Exception e5){
				e5.printStackTrace();
				
			}
		//At this line you have no permission to perform this command
		}else{
			sender.sendMessage(ChatColor.DARK_RED + "ERROR: " + ChatColor.RED + "you do not have permission to execute /deban player");
			sender.sendMessage("If you feel this is a mistake ask a Server-Administrator about the permission BanManager.Reset.Ban");
			return true;
		
		}
		return false;
	}

}
