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

/**
 * Handles /unban: sets the stored ban end to the current time and broadcasts the unban. Counters,
 * names and mute end are written back.
 */
public class UnBanExecutor implements CommandExecutor {
	private BanManagerControl plugin; //Used to store the plugin variable.

	public UnBanExecutor(BanManagerControl plugin) {
		this.plugin = plugin;
	}//END of constructor

	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		if (sender.hasPermission(new Permissions().BanManagerBan)) { //Checks to make sure the sender has permission to use this command
			// Exactly one argument, the player name, is accepted.
			if (args.length != 1) {
				sender.sendMessage(ChatColor.RED + "Usage: /unban <player-name>"); //Tells user they used the command wrong.
				return true; //Stops any further code from being executed. 

			}// END of first if. Checking to see if args != 1
			if (args.length == 1) { // if args does == 1
				long CurrentTime = System.currentTimeMillis(); //Get time as milliseconds
				String playerName = args[0].toLowerCase(); // Create a new variable that stores the player name that the command was called with.
				String playerUUID = null; // Create a new variable to store the uuid of the player we are going to check.

				File playerToLookupFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator
						+ playerName + ".yml"); //Used to look up the player's uuid from the player name.
				// The name comes from the command, so the lookup file must exist and resolve
				// inside the UUID folder.
				if (!playerToLookupFile.exists() || !isInFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile)) { //Checks to make sure the file to lookup exists.
					sender.sendMessage(ChatColor.RED + "That player has never joined the server"); //If the player did not join it tells the sender.
					return false;//Stops this code from finishing.
				}
				try {
					Scanner scanner1 = new Scanner(playerToLookupFile); //Creates new scanner 
					playerUUID = scanner1.next(); //Stores the uuid stored in the file.
					scanner1.close(); //Closes the scanner
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			File playerFile = new File(plugin.getDataFolder() + File.separator + "players" + File.separator
					+ playerUUID + ".yml"); //Player data file
			File playerUUIDFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator
						+ playerName + ".yml"); //Used to look up the player's uuid from the player name.
					//Variable declaration
				int warnings = 0; //Warning counter
				int kicks = 0; //Kick counter
				int mutes = 0; //Mute counter
				int bans = 0; //Ban counter
				String banReason = ""; //Ban reason
				// These defaults are written only when the matching labels are not found in the
				// file.
				String banEnd = "100"; //When the ban ends in milliseconds.	
				String muteEnd = "100"; //When the mute ends in milliseconds.
				// A newly created record has both end times set to now, so it starts with no ban
				// and no mute.
				String defaultPlayerFile = "Warnings: 0\nKicks: 0\nMutes: 0\nBans: 0\n" +
										 "\n"+ "banReason: null\nbanEndDate: "+CurrentTime +"\n" + "muteEnd: "+CurrentTime; //Stores what the default text that will be printed to player file.
					if(!playerFile.exists()) //if the player data file doesn't exist it creates it.
					try {
						playerFile.createNewFile();//Creates data file for player
						Files.write(defaultPlayerFile.getBytes(), playerFile);//Writes the default data to the data file.
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					try {
					if(playerUUIDFile.exists()){
						playerUUIDFile.delete();
					}
					playerUUIDFile.createNewFile();//Creates uuid lookup file for player
					Files.write(playerUUID.getBytes(), playerUUIDFile);//Writes the player's uuid to the lookup file.
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					try {
						Scanner scanner = new Scanner(playerFile);//Creates new scanner
						banReason = "";
						String scannerData = scanner.next(); //Reads the first token of the player's data file.
						boolean setnames = false;
						String playerNames = "";
						if(scannerData.contains("Names:")){
							while(!scannerData.contains("Warnings:")&&!setnames){
								playerNames += (scannerData+" ");
								scannerData = scanner.next(); //Reads the next token of the player's data file.
							}
							setnames = true;
						}
						if ("Warnings:".equalsIgnoreCase(scannerData)) { //If the text preceding the warning counter = "Warning:"
							warnings = scanner.nextInt(); //Sets warning counter to the next int seen in the player's data file.

						}
						if ("Kicks:".equalsIgnoreCase(scanner.next())) { //If the text preceding the kick counter = "Kicks:"
							kicks = scanner.nextInt(); //Sets kick counter to the next int seen in the player's data file.

						}
						if ("Mutes:".equalsIgnoreCase(scanner.next())) { //If the text preceding the mute counter = "Mutes:"
							mutes = scanner.nextInt(); //Sets mute counter to the next int seen in the player's data file.

						}
						if ("Bans:".equalsIgnoreCase(scanner.next())) { //If the text preceding the ban counter = "Bans:"
							bans = scanner.nextInt(); //Sets ban counter to the next int seen in the player's data file.

						}
						if ("banReason:".equalsIgnoreCase(scanner.next())) { //If the text preceding the ban reason = "banReason:"
							// Switching the delimiter to "\n" reads the rest of the line, so a
							// reason with spaces stays whole. reset() then restores whitespace
							// tokens for the fields that follow.
							banReason = scanner.useDelimiter("\n").next().replaceAll("&", "§"); //Sets ban reason to the rest of the line in the player's data file.
							scanner.reset();
							if ("banEndDate:".equalsIgnoreCase(scanner.next())) { //If the text preceding the ban end = "banEndDate:"
								// The old value is read past, and the ban end is set to the
								// current time, so the ban counts as already ended.
								scanner.next();
								banEnd = String.valueOf(System.currentTimeMillis());
							}
							if ("muteEnd:".equalsIgnoreCase(scanner.next())) { //If the text preceding the mute end = "muteEnd:"
								 muteEnd = scanner.next().trim();	
							}
						}
						try{
						if(playerFile.exists()){
							// Only senders holding BanManager.Ban.Notify receive this message.
							Bukkit.broadcast(ChatColor.RED + args[0] + " was unbanned by " + sender.getName(),"BanManager.Ban.Notify"); //This part broadcasts the message
							String updatedPlayerFile = playerNames+"\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks //Storing the players updated information
							+ "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n"
							+ "\n" + "banReason:" + banReason 
							+ "\n" + "banEndDate: " + banEnd
									+ "\n" + "\n" + "muteEnd: " + muteEnd;
							Files.write(updatedPlayerFile.getBytes(), playerFile);//Writes the updated data to the data file.
						}else{
							playerFile.createNewFile();
							Files.write(defaultPlayerFile.getBytes(), playerFile);//Writes the default data to the data file.
						}
						} catch (IOException e1) {
							e1.printStackTrace();
						}catch(Exception e5){
							e5.printStackTrace();
						}
						scanner.reset();
						scanner.close();
						return true;
					} catch (Exception e5) {
						e5.printStackTrace();
						return true;
					}
			}// End of second if. Checking to see if args does == 1
		} else { //If the command sender didn't have permission to use the command.
			sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED + " you do not have permission to execute /unban");
			sender.sendMessage("If you feel this is a mistake ask a admin about the permission BanManager.Ban");
		} //End of user has permission if statement.
		// Reached only when the sender lacks permission. Every other path returns earlier.
		return false;
	}

	private static boolean isInFolder(File folder, File file) {
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
