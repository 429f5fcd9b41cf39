/*
 * Handles /kick: after a permission check it finds an online player from args[0] and kicks them
 * with a message naming the sender, the current date and time and an optional reason, then tells
 * the sender and logs it. Next it updates the player's record in players/<uuid>.yml, taking the
 * UUID from UUID/<name>.yml or else from the player, and creating a default record when none
 * exists. The record is read token by token in a fixed label order, only Kicks is raised by one,
 * and the whole record is written back. The date fields are instance state that each call
 * overwrites before use.
 */
package me.Xerox262.BanManager.Commands;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class KickExecutor
  implements CommandExecutor
{
  private BanManagerControl plugin;
  Date dateNow = new Date();
  /**
   * Gives the full weekday name, full month name and two-digit day and year; hh below is the
   * 12-hour clock with no AM/PM marker.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM-dd-yy");
  SimpleDateFormat hhmmssFormat = new SimpleDateFormat("hh:mm:ss");
  String dateToString;
  String timeToString;
  
  public KickExecutor(BanManagerControl plugin)
  {
    this.plugin = plugin;
  }
  

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
  {
    if (sender.hasPermission(new Permissions().BanManagerKick))
    {
      if (args.length == 0)
      {
        sender.sendMessage(ChatColor.RED + "Incorrect Usage: /kick <player-name>");
        return true;
      }
      
      // Bukkit matches an online player by name and returns null when none matches, so an offline
      // player gets the message below.
      Player kick = plugin.getServer().getPlayer(args[0]);
      if (kick == null)
      {
        sender.sendMessage(ChatColor.RED + args[0] + " is not online.");
        return true;
      }
      
      String message = "";
      dateNow = new Date();
      
      if (args.length > 1)
      {
        dateToString = dateFormat.format(dateNow);
        timeToString = hhmmssFormat.format(dateNow);
        
        for (int i = 1; i < args.length; i++)
        {
          // Each reason word gets a trailing space and its '&' signs turned into the '§' colour
          // prefix, so "grief &cnow" becomes "grief §cnow ".
          message = message + args[i].replaceAll("&", "§") + " ";
        }
        message = ChatColor.DARK_RED + "You have been kicked from the server by " + ChatColor.RED + sender.getName() + ChatColor.DARK_RED + " on " + ChatColor.RED + dateToString + ChatColor.DARK_RED + " at " + ChatColor.RED + timeToString + ChatColor.DARK_RED + " for " + message;
      }
      else {
        dateToString = dateFormat.format(dateNow);
        timeToString = hhmmssFormat.format(dateNow);
        // Without a reason the message ends after the time, and the sender's name is shown in
        // green rather than red.
        message = ChatColor.DARK_RED + "You have been kicked from the server by " + ChatColor.GREEN + sender.getName() + ChatColor.DARK_RED + " on " + ChatColor.RED + dateToString + ChatColor.DARK_RED + " at " + ChatColor.RED + timeToString + ChatColor.DARK_RED;
      }
      // The kick and log happen before any file work, so a failure while updating the record still
      // leaves the player kicked.
      kick.kickPlayer(message);
      sender.sendMessage(ChatColor.GREEN + args[0] + " was kicked from the server");
      
      plugin.log.info(args[0] + " was kicked from the server by " + sender.getName());
      
      String playerName = kick.getName().toLowerCase();
      String playerUUID = null;
      
      // The UUID file is named after the kicked player's lower-cased name, as the login listener
      // writes it, since args[0] may be only the start of that name. Only the first
      // whitespace-separated token is read as the UUID; without the file the player's own is used.
      File playerToLookupFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
      try
      {
        Scanner scanner1 = new Scanner(playerToLookupFile);
        playerUUID = scanner1.next();
        scanner1.close();
      }
      catch (FileNotFoundException e1)
      {
        playerUUID = kick.getUniqueId().toString();
      }
      
      File playerFile = new File(plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml");
      
      File playerUUIDFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerName + ".yml");
      
      // Defaults kept when a label is not found; banEnd and muteEnd stay as text so whatever is
      // stored is written back unchanged.
      int warnings = 0;
      int kicks = 0;
      int mutes = 0;
      int bans = 0;
      String banReason = "";
      String banEnd = "100";
      String muteEnd = "100";
      
      // Fresh record for a player never seen before; it has no Names line, so the name loop below
      // is skipped for it.
      String defaultPlayerFile = "Warnings: 0\nKicks: 0\nMutes: 0\nBans: 0\n\nbanReason: null\nbanEndDate: 100\nmuteEnd: 100";
      

      if (!playerFile.exists()) {
          try
          {
          playerFile.createNewFile();
          Files.write(defaultPlayerFile.getBytes(), playerFile);
          } catch (IOException e1) {
          e1.printStackTrace();
          }
     }
      
      // The UUID file is deleted and rewritten with the UUID alone, so a player found only through
      // the fallback gets a name-to-UUID mapping.
      try
      {
        if (playerUUIDFile.exists()) {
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
       
        boolean setnames = false;
        String playerNames = "";
        String scannerData = scanner.next();
        
        // A Names line is collected token by token, label included, up to the Warnings: token;
        // "Names: abc" gives playerNames "Names: abc ".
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
        	// Only the Kicks count is raised; the other counts are carried over as read, so
        	// "Kicks: 3" is written back as "Kicks: 4".
        	kicks++;
        }
        
        scannerData = scanner.next();
        if ("Mutes:".equalsIgnoreCase(scannerData)) {
        	mutes = scanner.nextInt();
        }
        
        scannerData = scanner.next();
        if ("Bans:".equalsIgnoreCase(scannerData)) {
        	bans = scanner.nextInt();
        }
        
         scannerData = scanner.next();
        // The reason is the rest of its line, read with a newline delimiter so spaces survive; its
        // leading space is kept, so "banReason: null" yields " null" and is written back as
        // "banReason: null".
        if ("banReason:".equalsIgnoreCase(scannerData)) {
        	//Set banReason to this; handle spaces
        	banReason = scanner.useDelimiter("\n").next().replaceAll("&", "§");
        	
        	//Set banEnd Here
        	scanner.reset();
        	// The reset above restored the whitespace delimiter, which skips the newline left
        	// after the reason, so this token is the next label.
        	scannerData = scanner.next();
        	if ("banEndDate:".equalsIgnoreCase(scannerData)) {
        		banEnd = scanner.next().trim();
        	} else {
        		plugin.log.info("Can't define banEnd");
        	}
        	
        	//Set muteEnd Here
        	scannerData = scanner.next();
        	if ("muteEnd:".equalsIgnoreCase(scannerData)) {
        	muteEnd = scanner.next().trim();
        	}
        } else {
        	// Reached when the banReason label is missing; banEnd and muteEnd then keep their
        	// "100" defaults.
        	plugin.log.info("Can't define muteEnd");
        }
        	
        
        try
        {
          		if (playerFile.exists())
          		{

                // Rebuilt in the order the reader expects; with no Names line the record starts
                // with an empty line, which the whitespace-delimited reads skip next time.
                String updatedPlayerFile = playerNames + "\n" + "Warnings: " + warnings + "\n" + "Kicks: " + kicks + "\n" + "Mutes: " + mutes + "\n" + "Bans: " + bans + "\n" + "\n" + "banReason:" + banReason + "\n" + "banEndDate: " + banEnd + "\n" + "\n" + "muteEnd: " + muteEnd;
                Files.write(updatedPlayerFile.getBytes(), playerFile);
               
                
          		}
  
   
  
        
          else
          	
          {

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
        // Any read failure, such as a missing token or a count that is not a number, is printed
        // and the record is left as it was.
        ioe.printStackTrace();
      }
      
    }
    else {
      sender.sendMessage(ChatColor.DARK_RED + "ERROR" + ChatColor.RED + " you do not have permission to execute /kick");
      sender.sendMessage("If you feel this is a mistake ask a admin about the permission BanManager.Kick");
      return true;
    }
    // Every path returns true, so Bukkit never shows the command's usage text.
    return true;
  }
}
