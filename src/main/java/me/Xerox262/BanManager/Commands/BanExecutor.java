/*
 * Handles /ban. It checks the sender's permission, then maps the lower-cased name in args[0] to a
 * UUID through the UUID lookup file. It then makes sure the player's record exists, kicks the
 * player if online, rereads the record's counters and writes it back with Bans increased by one, a
 * ban reason and banEndDate "permanent". The record is a whitespace-token file that DebanExecutor
 * also reads: an optional Names: section, then Warnings, Kicks, Mutes, Bans, banReason, banEndDate
 * and muteEnd. Newlines in the stored reason become LINEBREAK.
 */
package me.Xerox262.BanManager.Commands;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanExecutor implements CommandExecutor {

	private BanManagerControl plugin;

	public BanExecutor(BanManagerControl plugin) {
		this.plugin = plugin;
	}

	/**
	 * Canonical paths resolve ".." and symlinks, and the appended separator stops a sibling such
	 * as UUIDx from matching the prefix of UUID. Example: data/UUID/../players/a.yml becomes
	 * data/players/a.yml, which does not start with data/UUID/, so the result is false. An
	 * IOException also gives false.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
@SuppressWarnings("deprecation")
@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {

		if (sender.hasPermission(new Permissions().BanManagerBan)){
			//Proper Usage
			if (args.length < 1){
				sender.sendMessage(ChatColor.RED + "Usage: /ban <player-name> [reason]");
				return true;
			}
			

			// Used only for the default record, where it fills banEndDate and muteEnd.
			long CurrentTime = System.currentTimeMillis();
			String playerName=args[0].toLowerCase();
			String playerUUID = null;
			
			// The file name comes from args[0], lower-cased. The check on the next line keeps it
			// inside UUID/.
			File playerToLookupFile = new File (plugin.getDataFolder()+ File.separator + "UUID" + File.separator + playerName +".yml");
			
			// A ban needs an existing lookup file, so a name that has never logged in reaches the
			// "never joined" branch.
			if (isInFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile) && playerToLookupFile.exists()){
				
			
			
			try {
				Scanner scanner1 = new Scanner (playerToLookupFile);
				// The first whitespace token of the lookup file is taken as the UUID that names
				// the record file.
				playerUUID = scanner1.next();
				scanner1.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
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
			// Kept as the value written back when the record has no muteEnd token.
			long muteEnd = System.currentTimeMillis();
			String defaultPlayerFile = "Warnings: 0" + "\n" + "Kicks: 0" + "\n" + 
										"Mutes: 0" + "\n" + "Bans: 0" + "\n" + "\n" +
										
										"banReason: null" + "\n" + 
										"banEndDate: " + CurrentTime + "\n" +
										"muteEnd: " + CurrentTime;
			
			// Only a missing record gets the default contents. An existing record keeps its
			// counters, which the loop below reads back.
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
				// The lookup file is rewritten with the UUID just read from it, so its content
				// stays the same token.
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
				String date = String.valueOf(new Date());
			
	
				
				//if reason is specified it gets typed out
				if (args.length > 1) {
					// Joins the reason words with a trailing space. For example, args {"steve",
					// "griefing", "spawn"} gives "griefing spawn ".
					for (int i = 1; i < args.length; i++) {
						banReason += args[i] + " ";
						
					}
					//builds the ban message
					banReason = "You were banned at " + date + " \n "+ "Reason: " + banReason;
				
			} else {
				
				banReason = "You were banned at " + date ;
			}
				
				banEnd = "permanent";
				
				//kicks player if he is online
				OfflinePlayer p = Bukkit.getOfflinePlayer(args[0]);					
				if (p.isOnline()){
					Player onlinePlayer = p.getPlayer();
				// & is turned into the section sign that Minecraft uses for colour codes before
				// the kick message is shown.
				onlinePlayer.kickPlayer(ChatColor.RED + banReason.replaceAll("&","\u00a7"));
				}
			
				
				String playerNames = "";
				
				// Reads whitespace-separated tokens. A label such as "Kicks:" is followed by its
				// value, which nextInt reads. Bans goes up by one; the other counters are written
				// back with the values read.
				while (scanner.hasNext()) {
				
					String scannerData = scanner.next();
					// Reset for every token, so the Names: loop ends only when it reaches a token
					// containing "Warnings:". That token then falls through to the checks below.
					boolean setnames = false;
					
					if (scannerData.contains("Names:")) {
						
						while (!scannerData.contains("Warnings:") && setnames == false) {
							
							playerNames = playerNames + scannerData + " ";
							scannerData = scanner.next();
				
						}
						setnames = true;
						}
					
					if (scannerData.contains("Warnings:")) {
						warnings = scanner.nextInt();
						
					}
					
					
				
					
					if (scannerData.contains("Kicks:")) {
						kicks = scanner.nextInt();
					
					}
					
					if (scannerData.contains("Mutes:")) {
						mutes = scanner.nextInt();
						
					}
					
					
					if (scannerData.contains("Bans:")) {
						bans = scanner.nextInt();
						// This ban is counted, as a tempban is.
						bans++;
					
					}
					
					// Carries the current mute end over unchanged, so banning does not lift a
					// mute.
					if (scannerData.contains("muteEnd:")) {
						muteEnd =  scanner.nextLong();
					
					}
				}
				
				scanner.reset();
				scanner.close();
				//resets file added previously if one exists and then modifies the file
				String updatedPlayerFile = playerNames + "\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks 
						+ "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" +
						
						 "banReason: " + banReason.replaceAll("\n", "LINEBREAK") + "\n" + "banEndDate: " + banEnd + "\n" +  
						 "\n" + "muteEnd: " + muteEnd;
						 					
				Files.write(updatedPlayerFile.getBytes(), playerFile);
				return true;
			} catch (Exception e5) {
				e5.printStackTrace();
				return true;
			}
			} else {
				// Falls through to return false, which makes Bukkit also show the command's usage
				// text.
				sender.sendMessage(ChatColor.RED + args[0] + " has never joined the server");
			}

		} else {
			sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED 
					+ " you do not have permission to execute /ban");
			sender.sendMessage
			(ChatColor.RED+"If you feel this is a mistake ask a admin about the permission"+"\n"+"BanManager.Ban");
			return true;
		}
		return false;

		}

	}
