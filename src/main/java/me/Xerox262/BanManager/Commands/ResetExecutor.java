/*
 * Handles /reset <player>: after a permission check and exactly one argument, the lower-cased name
 * is mapped to a UUID through UUID/<name>.yml, guarded against paths outside that folder. If
 * players/<uuid>.yml exists it is replaced with a fresh record: a Names line with the name as
 * typed, zero counts, banReason null and both end times set to the moment of the reset. An unknown
 * player or a wrong argument count returns false, so Bukkit also shows the usage.
 */
package me.Xerox262.BanManager.Commands;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ResetExecutor
  implements CommandExecutor
{
  private List<Player> cooldown = new ArrayList<>();
  private BanManagerControl plugin;
  /**
   * Set on each call, as is playerToLookup below, before use.
   */
  String playerToLookupUUID;
  String playerToLookup;
  
  public ResetExecutor(BanManagerControl plugin)
  {
    this.plugin = plugin;
  }
  
  /**
   * Same canonical-path containment check as the mute command.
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
  
  String banReason = "notBanned";
  Player player = null;
  

  public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args)
  {
    if (sender.hasPermission(new Permissions().BanManagerReset)) {
      if (args.length == 1)
      {
        playerToLookup = args[0].toLowerCase();
        // The name is lower-cased, as the login listener names the UUID file.
        File playerToLookupFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + playerToLookup + ".yml");
        if (playerToLookupFile.exists() && isInsideFolder(new File(plugin.getDataFolder(), "UUID"), playerToLookupFile))
        {
          try
          {
            Scanner scanner1 = new Scanner(playerToLookupFile);
            playerToLookupUUID = scanner1.next();
            scanner1.close();
          }
          catch (FileNotFoundException e1)
          {
            // If the file cannot be opened, the UUID keeps the previous call's value, or null on
            // the first call.
            e1.printStackTrace();
          }
          
          File playerFile = new File(plugin.getDataFolder() + File.separator + "players" + File.separator + playerToLookupUUID + ".yml");
          // A missing player file is not created; the sender is told there is no record.
          if (playerFile.exists())
          {
            // Both end fields take this time in epoch milliseconds, replacing any stored ban or
            // mute end.
            long CurrentTime = System.currentTimeMillis();
            // Names keeps args[0] as typed, while the lookup used the lower-cased form.
            String defaultPlayerFile = "Names: " + args[0] + "\n" + "Warnings: " + "0" + "\n" + "Kicks: " + "0" + "\n" + "Mutes: " + "0" + "\n" + "Bans: " + "0" + "\n" + "\n" + "banReason: null" + "\n" + "banEndDate: " + CurrentTime + "\n" + "muteEnd: " + CurrentTime;
            try {
              // The old record is deleted first and recreated, so nothing of it survives.
              playerFile.delete();
              playerFile.createNewFile();
              Files.write(defaultPlayerFile.getBytes(), playerFile);
            } catch (IOException e) {
              e.printStackTrace();
            }
            // args.length is 1 here, so the message names args[0].
            if (args.length >= 0)
            {
              sender.sendMessage(ChatColor.RED + "Info file for " + args[0] + " reset");
            }
            else {
              sender.sendMessage(ChatColor.RED + "Info file for " + sender.getName() + " reset");
            }
          }
          else {
            sender.sendMessage(ChatColor.DARK_RED + "That person has never joined the server");
          }
          return true;
        }
        sender.sendMessage(ChatColor.DARK_RED + "That person has never joined the server");
        // False here makes Bukkit show the usage after the message.
        return false;
      }
      sender.sendMessage(ChatColor.DARK_RED + "ERROR: " + ChatColor.RED + "Incorrect usage: /reset <playername>");
      return false;
    }
    sender.sendMessage(ChatColor.RED + "You do not have permission to perform this command");
    return true;
  }
}
