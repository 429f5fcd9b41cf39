package me.Xerox262.BanManager.Commands;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.MathClass;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /tban: reads the player's UUID from the name lookup file, works out the ban end from the
 * time argument, kicks the player if online, broadcasts the ban and rewrites the player's data
 * file.
 */
public class TempBanExecutor implements CommandExecutor {
	private BanManagerControl plugin;
	public TempBanExecutor(BanManagerControl plugin) {
	this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		if(sender.hasPermission(new Permissions().BanManagerTempBan)){ //Checks to make sure that the user has permission to use this command
			// At least three arguments are needed: name, time and reason.
			if(args.length <= 2){ //Makes sure command was executed with correct syntax.
				sender.sendMessage(ChatColor.RED + "Incorrect usage: /tban [name] [time] [reason]"); //Sends message saying command was used incorrectly.
				return true; //Stops further procedures.
			}
			String playerName = args[0].toLowerCase(); // Stores the player name that the command was called with.
			String playerUUID = null; // Stores the uuid of the player we are going to check.
			String banReason = ""; //Stores the ban reason that the user called the command with. 
			String bannedForYears = ""; //Stores how long the ban is for in years. Used for broadcast
			String bannedForMonths = ""; //Stores how long the ban is for in months. Used for broadcast
			String bannedForDays = ""; //Stores how long the ban is for in days. Used for broadcast
			String bannedForHours = ""; //Stores how long the ban is for in hours. Used for broadcast
			String bannedForMinutes = ""; //Stores how long the ban is for in minutes. Used for broadcast
			String bannedForSeconds = ""; //Stores how long the ban is for in seconds. Used for broadcast
			// Date.toString() text is shown in the kick message as the time of banning.
			String date = String.valueOf(new Date()); //Stores the date of banning. Used to tell when someone was banned easier. 
			File playerToLookupFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator
					+ playerName + ".yml"); //Used to look up the player's uuid from the player name.
			// The name comes straight from the command, so the resolved path must still lie inside
			// the UUID folder. Otherwise a name with path segments could read a file elsewhere.
			if(playerToLookupFile.exists() && isInFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile)){
				try {
					Scanner scanner1 = new Scanner(playerToLookupFile); //Creates new scanner 
					playerUUID = scanner1.next(); //Reads the player's uuid from the lookup file.
					scanner1.close();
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
			long banEnd = 0; //When the ban ends in milliseconds.	
			long muteEnd = 0; //When the mute ends in milliseconds.
			String time = ""; //Time that the ban will last
			long amount = 0; //Used to change time from milliseconds to minutes and so on and so forth.
			if (args.length >= 2){ //if there are at least two arguments
				try {
				//Each of these is to find what time the person wanted the player to be banned for. finds out if it is days, hours minutes or seconds.
				if (args[1].contains("d")) { //finds out if only the *d exists. ex 40d
					time = args[1].replaceAll("[^0-9]", ""); //replaces all non numbers from the first argument and storeses the rest in time.
					// Integer.parseInt throws NumberFormatException when no digits are left after
					// stripping, or too many; the catch below answers it as an invalid time.
					amount = Integer.parseInt(time); //Converts time into a integer and stores it in amount.
					// The arithmetic is done in long because amount is a long. For example 2d
					// gives 2*86400000 + 1000 = 172801000 ms.
					amount = ((amount * 1000 * 60 * 60 * 24) + 1000); //Converts amount from days to milliseconds
					}else if(args[1].contains("h")){ // finds out if only the *h exists. ex 12h
						time = args[1].replaceAll("[^0-9]", ""); //Replaces any non numbers so only the time amount will be in time.
						amount = Integer.parseInt(time);  //Converts time into amount
						amount = ((amount * 1000 * 60 * 60) + 1000); //converts amount to milliseconds
					}else if(args[1].contains("m")){ //finds out if only the *m exists. ex. 15m
						time = args[1].replaceAll("[^0-9]", ""); // if it contains *m it strips the number from it.
						amount = Integer.parseInt(time); //storing the amount of minutes to be banned in amount. 
						amount = ((amount *1000*60) + 1000); // converting amount to milliseconds.
					}else if (args[1].contains("s")){ //finds out if only the *s exists. ex 30s
						time = args[1].replaceAll("[^0-9]", "");
						amount = Integer.parseInt(time);
						amount = (amount * 1000) + 1000;
					}else{
						// No unit letter in args[1], so the unit is taken from args[2], as in
						// "/tban Name 10 m reason". In this branch time stays empty.
						String timeAmount = args[1].replaceAll("[^0-9]", ""); //stores the time that the user wants to ban for.
						if (args[2].toLowerCase().contains("d")) {
							amount = Integer.parseInt(timeAmount);
							amount = ((amount * 1000 * 60 * 60 * 24) + 1000);
						}else if(args[2].toLowerCase().contains("h")){
							amount = Integer.parseInt(timeAmount);
							amount = ((amount * 1000 * 60 * 60) + 1000);
						}else if(args[2].toLowerCase().contains("m")){
							amount = Integer.parseInt(timeAmount);
							amount = ((amount * 1000*60) + 1000);							
						}else if(args[2].toLowerCase().contains("s")){
							amount = Integer.parseInt(timeAmount);
							amount = ((amount * 1000) + 1000);
						}else{
							sender.sendMessage(ChatColor.RED + "You must enter a valid time amount. " +"\n" +"Example: /tempban ExamplePlayer 10m [reason]"+"\n"+"Example: /tempban ExamplePlayer 10 m [reason]");
							return true;
						}
					}
				} catch (NumberFormatException e) {
					sender.sendMessage(ChatColor.RED + "You must enter a valid time amount. " +"\n" +"Example: /tempban ExamplePlayer 10m [reason]"+"\n"+"Example: /tempban ExamplePlayer 10 m [reason]");
					return true;
				}
					// banEnd is an absolute epoch time in milliseconds. For example "10m" at now =
					// T gives T + 601000.
					banEnd = ((amount) + System.currentTimeMillis());
				// An empty time means the unit was a separate argument, so the reason starts at
				// args[3] instead of args[2].
				if(time.equalsIgnoreCase("")){
					if(args.length <= 3){
						sender.sendMessage("You did not specify a ban reason"); //Tells sender they didn't put a ban reason.
						// Returning false makes Bukkit send the usage text registered for the
						// command.
						return false;
					}
					while(banReason.equalsIgnoreCase("")){
						for(int i = 3; i < args.length; i++){
							banReason=banReason+args[i]+" ";
						}
					}
				}else{
					if(args.length <= 2){
						sender.sendMessage(ChatColor.RED + "You did not specify a ban reason"); //Tells sender they didn't put a ban reason.
						return false;
					}
					while(banReason.equalsIgnoreCase("")){
						for(int i = 2; i < args.length; i++){
							banReason=banReason+args[i]+" ";
						}
					}
				}
				
				// Layout of a fresh player file. The token reads below depend on this order of
				// fields.
				String defaultPlayerFile = "Warnings: 0\nKicks: 0\nMutes: 0\nBans: 0\n" +
									 "\n"+ "banReason: null\nbanEndDate: 100"
									+ "\n" + "muteEnd: 100"; //Stores what the default text that will be printed to player file.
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
					// Remaining ban length in milliseconds. It is about equal to amount, since
					// banEnd was set moments earlier.
					long banEndDiff = (banEnd-System.currentTimeMillis());
					// Each unit counted is taken off the whole length, so the next unit counts
					// only what remains.
					final long banLength = banEndDiff;
					long years = (MathClass.getYearsRemaining(banEndDiff)*1000L*60*60*24*30*12);
					long months = (MathClass.getMonthsRemaining(banEndDiff)*1000L*60*60*24*30);
					long days = (MathClass.getDaysRemaining(banEndDiff)*1000L*60*60*24);
					long hours = (MathClass.getHoursRemaining(banEndDiff)*1000L*60*60);
					long minutes = (MathClass.getMinutesRemaining(banEndDiff)*1000L*60);
					if(MathClass.getYearsRemaining(banEndDiff) < 365 && MathClass.getYearsRemaining(banEndDiff) >= 1){
						bannedForYears = bannedForYears + MathClass.getYearsRemaining(banEndDiff) +" year(s) ";
						banEndDiff = (banLength - years);
					}
					if(MathClass.getMonthsRemaining(banEndDiff) < 12 && MathClass.getMonthsRemaining(banEndDiff) >= 1){
						bannedForMonths = bannedForMonths + MathClass.getMonthsRemaining(banEndDiff) +" month(s) ";
						banEndDiff = (banLength - months);
					}
					if(MathClass.getDaysRemaining(banEndDiff) < 365 && MathClass.getDaysRemaining(banEndDiff) >= 1){
						bannedForDays = bannedForDays + MathClass.getDaysRemaining(banEndDiff) +" day(s) ";
						banEndDiff = (banLength - days);
					}
					if(MathClass.getHoursRemaining(banEndDiff) < 25 && MathClass.getHoursRemaining(banEndDiff) >= 1){
						bannedForHours = bannedForHours + MathClass.getHoursRemaining(banEndDiff) +" hour(s) ";
						banEndDiff = (banLength - hours);
					}
					if(MathClass.getMinutesRemaining(banEndDiff) < 60 && MathClass.getMinutesRemaining(banEndDiff) >= 1){
						bannedForMinutes = bannedForMinutes + MathClass.getMinutesRemaining(banEndDiff) +" minute(s) ";
						banEndDiff = (banLength - minutes);
					}
					if(MathClass.getSecondsRemaining(banEndDiff) < 60 && MathClass.getSecondsRemaining(banEndDiff) >= 1){
						bannedForSeconds = bannedForSeconds + MathClass.getSecondsRemaining(banEndDiff) +" second(s) ";
					}
					Scanner scanner = new Scanner(playerFile);//Creates new scanner
					String scannerData = scanner.next(); //Reads the first token of the player's data file.
					boolean setnames = false;
					String playerNames = "";
					// An optional "Names:" block can come before the counters. Its tokens are kept
					// so they can be written back at the top of the file.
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
					    // The stored ban count is raised only when the "Bans:" label is found
					    // where expected.
					    bans++; //Adds 1 to the the bancounter since the player is being banned again.
					}
					OfflinePlayer p = Bukkit.getOfflinePlayer(args[0]); //Gets a handle on the player by name.
					//Storing information for the main ban message
		
					banReason = "You were banned at " + ChatColor.DARK_RED + date //Storing what we want the kick message to contain
							+ ChatColor.RED + " by " + ChatColor.DARK_RED + sender.getName() + " \n " + ChatColor.DARK_RED
							+ "Reason: " + ChatColor.RED + banReason.replaceAll("&", "§");
					// Only an online player can be kicked. The ban is still recorded in the file
					// when the player is offline.
					if(p.isOnline())
					p.getPlayer().kickPlayer(banReason); //This checks to see if the player is online and if they are it kicks them off of the server.
					/**********************************************************************
					 *This whole while loop section is to read the muteEnd from the players file.
					 **********************************************************************
					 */
					scannerData = scanner.next();
					// Tokens are skipped up to "muteEnd:" so the stored mute end is kept. If that
					// label is missing, next() throws and the outer catch skips the broadcast and
					// the file write, although the player has already been kicked; the sender is
					// told.
					while(!scannerData.contains("muteEnd:")){
						scannerData = scanner.next(); //Index through each line until it reaches muteend
					}if(scannerData.contains("muteEnd:")){
						muteEnd = scanner.nextLong();
					}
					try{
						// Bukkit.broadcast sends the message only to senders holding
						// BanManager.Ban.Notify.
						Bukkit.broadcast(ChatColor.RED + args[0] + " was banned for "+bannedForYears+bannedForMonths+bannedForDays+bannedForHours+bannedForMinutes+bannedForSeconds+"by " + sender.getName(),"BanManager.Ban.Notify"); //This part broadcasts the message
					// The player file is rewritten whole, with the names block first, then the
					// counters, reason, ban end and mute end.
					String updatedPlayerFile = playerNames+"\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks //Storing the players updated information
					+ "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n"
					+ "\n" + "banReason: " + banReason.replace("\n", "LINEBREAK")
					+ "\n" + "banEndDate: " + banEnd
					+ "\n" + "\n" + "muteEnd: " + muteEnd;
					if(playerFile.exists()){
						Files.write(updatedPlayerFile.getBytes(), playerFile);//Writes the updated data to the data file.
					}else{
						playerFile.createNewFile();
						warnings = 0;
						kicks = 0;
						mutes = 0;
						bans = 1;
						muteEnd = System.currentTimeMillis();
						Files.write(updatedPlayerFile.getBytes(), playerFile);//Writes the updated data to the data file.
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
					sender.sendMessage(ChatColor.RED + "The record of " + args[0] + " could not be read, so nothing was saved.");
				}
			}else{
				return false;	
			}
		}else{
			// No lookup file exists for this name, so no UUID is known.
			sender.sendMessage(ChatColor.RED + "That player has never joined the server");
			return true;
		}
		}else{
			sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED + " you do not have permission to execute /tban");
			sender.sendMessage("If you feel this is a mistake ask a admin about the permission BanManager.Ban.Temp");
		}
		
		return true;
	}

	/**
	 * Compares canonical paths so "." and ".." segments are resolved first. The trailing separator
	 * stops a sibling folder such as "UUID2" from matching by prefix. Returns false if a path
	 * cannot be resolved.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
