/*
 * Handles /mute <player> <time> [unit]: after a permission check it maps the lower-cased name to a
 * UUID through UUID/<name>.yml, refusing names whose file is absent or resolves outside that
 * folder. The time becomes an absolute end in epoch milliseconds, then the player's record in
 * players/<uuid>.yml is created if missing, read in a fixed label order, its Mutes count raised by
 * one, and rewritten with the new muteEnd. Before the write, holders of BanManager.Mute.Notify are
 * told the mute length split into units. Too few arguments or an unreadable time return false so
 * Bukkit shows the usage.
 */
package me.Xerox262.BanManager.Commands;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.MathClass;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MuteExecutor
  implements CommandExecutor
{
  private BanManagerControl plugin;
  
  public MuteExecutor(BanManagerControl plugin)
  {
    this.plugin = plugin;
  }
  
  /**
   * Compares canonical paths, which resolves ".." and links, and requires the file to start with
   * the folder path plus a separator, so UUID/../x.yml fails; an IOException also counts as
   * outside.
   */
  private static boolean isInsideFolder(File folder, File file)
  {
    try
    {
      String folderPath = folder.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(folderPath);
    }
    catch (IOException e)
    {
      return false;
    }
  }
  
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
  {
	  // Each unit text stays empty unless that unit is counted below, so the broadcast lists only
	  // the units present.
	  String mutedForYears = "";
	    String mutedForMonths = "";
	    String mutedForDays = "";
	    String mutedForHours = "";
	    String mutedForMinutes = "";
	    String mutedForSeconds = "";
	    long muteEndDiff = 0;
    if (sender.hasPermission(new Permissions().BanManagerMute))
    {
      // False makes Bukkit show the usage; both a name and a time are required.
      if (args.length <= 1)
      {
        return false;
      }
      String playerName = args[0].toLowerCase();
      String playerUUID = null;
      
      File playerToLookupFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
      if (!playerToLookupFile.exists() || !isInsideFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile))
      {
    	sender.sendMessage(ChatColor.DARK_RED + "That player has never joined the server.");
        return true;
      } 
      	try
          {
          Scanner scanner1 = new Scanner(playerToLookupFile);
          playerUUID = scanner1.next();
          scanner1.close();
          }
          catch (FileNotFoundException e1)
          {
          // If the file cannot be opened here, playerUUID stays null and the record path becomes
          // players/null.yml.
          e1.printStackTrace();
          }
      
        File playerFile = new File(plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml");
        File playerUUIDFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
      
      int warnings = 0;
      int kicks = 0;
      int mutes = 0;
      int bans = 0;
      String banReason = "";
      
      // Written back unchanged unless the record's banEndDate value replaces it.
      String banEnd = "0";
      // Absolute end time in epoch milliseconds, set by the parsing below.
      long muteEnd = 0;
      
	      String time = "";
	      
	      // Suffixed form: the letters are tested in order d, h, m, s with contains, and every
	      // digit in the token is kept. For example, "10m" gives 10*60000+1000 = 601000 ms, and
	      // "1d2h" gives 12 days. Each branch adds one extra second. A time that is no number, or
	      // a unit that is none of these, returns false, so Bukkit shows the command's usage.
	      try {
	      if (args[1].contains("d"))
	      {
	    	time = args[1].replaceAll("[^0-9]", "");
	        long amount = Integer.parseInt(time);
	        // amount is a long, so the product cannot overflow int; parseInt still rejects numbers
	        // above 2147483647, which returns false.
	        amount = amount * 1000 * 60 * 60 * 24 + 1000;
	        muteEnd = amount + System.currentTimeMillis();
	      }
	      else if (args[1].contains("h"))
	      {
	    	time = args[1].replaceAll("[^0-9]", "");
	        long amount = Integer.parseInt(time);
	        amount = amount * 1000 * 60 * 60 + 1000;
	        muteEnd = amount + System.currentTimeMillis();
	      }
	      else if (args[1].contains("m"))
	      {
	    	time = args[1].replaceAll("[^0-9]", "");
	        long amount = Integer.parseInt(time);
	        amount = amount * 1000 * 60 + 1000;
	        muteEnd = amount + System.currentTimeMillis();
	      }
	      else if (args[1].contains("s"))
	      {
	    	time = args[1].replaceAll("[^0-9]", "");
	        long amount = Integer.parseInt(time);
	        amount = amount * 1000 + 1000;
	        muteEnd = amount + System.currentTimeMillis();
	      }
	      else if (args.length > 2)
	      {
	    	
	    	// Separate-unit form, as in /mute name 2 h: args[1] must be a plain number, since it
	    	// is parsed whole, and args[2] picks the unit case-insensitively by contains, in the
	    	// order d, h, m, s; 2 h gives 2*3600000+1000 = 7201000 ms.
	    	time = args[1].replaceAll("[^0-9]", ""); 
	    	if (args[2].toLowerCase().contains("d"))
		  {
		        long amount = Integer.parseInt(args[1]);
		        amount = amount * 1000 * 60 * 60 * 24 + 1000;
		        muteEnd = amount + System.currentTimeMillis();
		  }
	    	else if (args[2].toLowerCase().contains("h"))
	    	  {
	    		 
	    	        long amount = Integer.parseInt(args[1]);
	    	        amount = amount * 1000 * 60 * 60 + 1000;
	    	        muteEnd = amount + System.currentTimeMillis();
	    	  }
	    	  else if (args[2].toLowerCase().contains("m"))
	    	  {
	    	        long amount = Integer.parseInt(args[1]);
	    	        amount = amount * 1000 * 60 + 1000;
	    	        muteEnd = amount + System.currentTimeMillis();
	    	  }
	    	  else if (args[2].toLowerCase().contains("s"))
	    	  {
	    	        long amount = Integer.parseInt(args[1]);
	    	        amount = amount * 1000 + 1000;
	    	        muteEnd = amount + System.currentTimeMillis();
	    	  }
	    	  else
	    	  {
	    	        // An unknown unit word returns false so Bukkit shows the usage.
	    	        return false;
	    	  }
	      }
	      else if (args.length == 2)
	      {
	    	// A bare number counts as minutes: 5 gives 5*60000+1000 = 301000 ms.
	    	long amount = Integer.parseInt(args[1]);
	        amount = (amount * 1000 * 60) + 1000;
	        muteEnd = amount + System.currentTimeMillis();
	      }
	      } catch (NumberFormatException e) {
	        return false;
	      }
	      
	      // Same fresh record the kick command uses; it has no Names line.
	      String defaultPlayerFile = "Warnings: 0\nKicks: 0\nMutes: 0\nBans: 0\n\nbanReason: null\nbanEndDate: 100\nmuteEnd: 100";
	      if (!playerFile.exists()) 
	      {
		        try
		        {
		          playerFile.createNewFile();
		          Files.write(defaultPlayerFile.getBytes(), playerFile);
		        } catch (IOException e1) {
		          e1.printStackTrace();
		        }
	      }
	      try
	      {
	        // Rewritten with the UUID just read from it, so its content ends up as that single
	        // token.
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
	        boolean setnames = false;
	        String playerNames = "";
	        Scanner scanner = new Scanner(playerFile);
	        String scannerData = scanner.next();
	        	banReason = "";
	        	 // Tokens from the Names label up to the Warnings: token are kept, label included,
	        	 // each followed by a space.
	        	 if (scannerData.contains("Names:")) {
	              while (!scannerData.contains("Warnings:")) {
	            	  if (setnames) {
	                      break;
	                  }
	                  playerNames = playerNames + scannerData + " ";
	                  scannerData = scanner.next();
	                }
	              setnames = true;
	            }
	        	 
	        	 if ("Warnings:".equalsIgnoreCase(scannerData)) {
	 	        	warnings = scanner.nextInt();
	 	        }
	 	        scannerData = scanner.next();
	 	        if ("Kicks:".equalsIgnoreCase(scannerData)) {
	 	        	kicks = scanner.nextInt();
	 	        }
	 	        scannerData = scanner.next();
	 	        if ("Mutes:".equalsIgnoreCase(scannerData)) {
	 	        	mutes = scanner.nextInt();
	 	        	// Only the Mutes count is raised; warnings, kicks and bans are written back as
	 	        	// read.
	 	        	mutes++;
	 	        }
	 	        scannerData = scanner.next();
	 	        if ("Bans:".equalsIgnoreCase(scannerData)) {
	 	        	bans = scanner.nextInt();
	 	        }
	 	       scannerData = scanner.next();
	 	        // The ban reason is the rest of its line, leading space kept, with '&' turned into
	 	        // '§'; the reset that follows restores the whitespace delimiter for the next
	 	        // label.
	 	        if ("banReason:".equalsIgnoreCase(scannerData)) {
	 	        	//Set banReason to this; handle spaces
	 	        	banReason = scanner.useDelimiter("\n").next().replaceAll("&", "§");
	 	        	
	 	        	//Set banEnd Here
	 	        	scanner.reset();
	 	        	 scannerData = scanner.next();
	 	        	if ("banEndDate:".equalsIgnoreCase(scannerData)) {
	 	        		// banEnd stays as text, so "permanent" is written back unchanged.
	 	        		banEnd = scanner.next().trim();
	 	        	}
	 	        } else {
	 	        	// A record without a banReason label ends the command here: nothing is
	 	        	// broadcast or written, and the mute is not recorded.
	 	        	return true;
	 	        }
	 	       // Consumes the muteEnd: label; the stored value is not read, since the new muteEnd
	 	       // replaces it.
	 	       scannerData = scanner.next();
	 	       
	 	      try
	          {
	        	// Remaining length in milliseconds, about the requested time plus the extra
	        	// second; muteLength keeps this full value for the subtractions below.
	        	muteEndDiff = muteEnd - System.currentTimeMillis();
	        	final long muteLength = muteEndDiff;
      		        // Each unit count is turned back into milliseconds; a month is taken as 30
      		        // days and a year as 12 such months, 360 days.
      		        long years = MathClass.getYearsRemaining(muteEndDiff) * 1000L * 60 * 60 * 24 * 30 * 12;
      		        long months = MathClass.getMonthsRemaining(muteEndDiff) * 1000L * 60 * 60 * 24 * 30;
	                long days = MathClass.getDaysRemaining(muteEndDiff) * 1000L * 60 * 60 * 24;
	                long hours = MathClass.getHoursRemaining(muteEndDiff) * 1000L * 60 * 60;
	                long minutes = MathClass.getMinutesRemaining(muteEndDiff) * 1000L * 60;
	                 
	                // A unit is added to the broadcast only when its MathClass count falls in the
	                // range tested. Units outside that range stay as empty strings. Each unit
	                // counted is taken off the whole length, so the next counts only what remains.
	                if (MathClass.getYearsRemaining(muteEndDiff) < 365 && MathClass.getYearsRemaining(muteEndDiff) >= 1)
	                {
	                  mutedForYears = mutedForYears + MathClass.getYearsRemaining(muteEndDiff) + " year(s) ";
	                  muteEndDiff = muteLength - years;
	                }
	                if (MathClass.getMonthsRemaining(muteEndDiff) < 12 && MathClass.getMonthsRemaining(muteEndDiff) >= 1)
	                {
	                  mutedForMonths = mutedForMonths + MathClass.getMonthsRemaining(muteEndDiff) + " month(s) ";
	                  muteEndDiff = muteLength - months;
	                }
	                if (MathClass.getDaysRemaining(muteEndDiff) < 365 && MathClass.getDaysRemaining(muteEndDiff) >= 1)
	                {
	                	mutedForDays = mutedForDays + MathClass.getDaysRemaining(muteEndDiff) + " day(s) ";
	                	muteEndDiff = muteLength - days;
	                }
	                if (MathClass.getHoursRemaining(muteEndDiff) < 25 && MathClass.getHoursRemaining(muteEndDiff) >= 1)
	                {
	                	mutedForHours = mutedForHours + MathClass.getHoursRemaining(muteEndDiff) + " hour(s) ";
	                	muteEndDiff = muteLength - hours;
	                }
	                if (MathClass.getMinutesRemaining(muteEndDiff) < 60 && MathClass.getMinutesRemaining(muteEndDiff) >= 1)
	                {
	                	mutedForMinutes = mutedForMinutes + MathClass.getMinutesRemaining(muteEndDiff) + " minute(s) ";
	                	muteEndDiff = muteLength - minutes;
	                }
	                if (MathClass.getSecondsRemaining(muteEndDiff) < 60 && MathClass.getSecondsRemaining(muteEndDiff) >= 1)
	                {
	                	mutedForSeconds = mutedForSeconds + MathClass.getSecondsRemaining(muteEndDiff) + " second(s) ";
	               
	                }
	        	// Bukkit.broadcast sends only to senders holding the named permission; each unit
	        	// text ends in a space, so they join straight up to "by".
	        	if (playerFile.exists())
	    		{	      Bukkit.broadcast(ChatColor.RED + args[0] + " was muted for " + mutedForYears+mutedForMonths+mutedForDays+mutedForHours+mutedForMinutes+mutedForSeconds + "by " + sender.getName(), "BanManager.Mute.Notify");

	              // muteEnd is written as the epoch-millisecond number; banEnd and banReason go
	              // back as read.
	              String updatedPlayerFile = playerNames + "\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks + "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" + "banReason:" + banReason + "\n" + "banEndDate: " + banEnd + "\n" + "\n" + "muteEnd: " + muteEnd;
	              Files.write(updatedPlayerFile.getBytes(), playerFile);
	             
	            	}
	      
	       
	        else
	        {
	        	

	        		// Only reached if the record vanished after it was read; a default record is
	        		// written and nothing is broadcast.
	        		playerFile.createNewFile();
	        		Files.write(defaultPlayerFile.getBytes(), playerFile);
	        	}
	          }
	          catch (IOException e1)
	          {
	          e1.printStackTrace();	
	          } catch (Exception exc) {
	          	exc.printStackTrace();
	          }

	         
	        scanner.reset();
	        scanner.close();
	        return true;
	      } catch (Exception ioe) {
	        // Read failures, such as a missing label value or a count that is not a number, leave
	        // the record unchanged and are reported to the sender.
	        ioe.printStackTrace();
	        sender.sendMessage(ChatColor.RED + "The record of " + args[0] + " could not be read, so nothing was saved.");
	      }
	      
    } else {
      sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED + " you do not have permission to execute /mute");
      sender.sendMessage("If you feel this is a mistake ask a admin about the permission BanManager.Mute");
      return true;
    }
    // Reached after a read failure; true stops Bukkit from adding the usage text.
    return true;
  }
}
