/*
 * Handles /clear. With no arguments it sends the sender 100 lines of growing whitespace, a process
 * that needs no permission. With "all" and the clear-all permission it broadcasts those lines to
 * every player and names who cleared the chat.
 */
package me.Xerox262.BanManager.Commands;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ClearExecutor implements CommandExecutor {

	private BanManagerControl plugin;
    
	public ClearExecutor (BanManagerControl plugin){
		this.plugin=plugin;
	}
	
	/**
	 * Instance state shared by every call. Each branch restores 100 and " " afterwards, so the
	 * next call again sends lines of 1 to 100 spaces.
	 */
	int counter = 100;
	String clear = " ";
	
	@Override
	public boolean onCommand(CommandSender clearer, Command command,
			String label, String[] args) {
	

		if (args.length == 0) {

			while (counter > 0) {
				clearer.sendMessage(clear);
			    	clear += " ";
				counter--;
			}
			counter = 100;
		    	clear = " ";
			clearer.sendMessage(ChatColor.GREEN + "You have successfully cleared your chat.");
			return true;
			
		}
		
		if (clearer.hasPermission(new Permissions().BanManagerClearAll)){
		
			// Any argument other than "all", in any letter case, gets the usage message instead.
			if (args[0].equalsIgnoreCase("All")){

				while (counter > 0) {
					Bukkit.broadcastMessage(clear);
					counter--;
					clear += " ";
				}
				Bukkit.broadcastMessage(ChatColor.RED + "Chat has been cleared by " +  ChatColor.GREEN +clearer.getName());
				counter = 100;
				clear = " ";
				return true;
			
			}else {
				clearer.sendMessage(ChatColor.RED + "Incorrect usage: " + "\n"+
									"/clear to clear your chat " + "\n" +
									"/clear all to clear everyone's chat");
				return true;
			}
		}else{
			clearer.sendMessage(ChatColor.DARK_RED + "You do not have permission to perform that command.");
			// Returning false also makes Bukkit show the command's usage text.
			return false;
		}
		

		
	}

}
