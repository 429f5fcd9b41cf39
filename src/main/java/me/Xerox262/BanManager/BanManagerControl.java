/*
 * Plugin entry point for a Bukkit server. On enable it creates the data folder with its players
 * and UUID subfolders, binds each command name to an executor, registers the login and chat
 * listeners, and adds seven permissions to the plugin manager. On disable it removes those same
 * seven permissions. Every executor and listener gets this plugin instance so it can build file
 * paths under the shared data folder. The players folder holds one record per UUID, and the UUID
 * folder maps a lower-cased player name to that UUID.
 */
package me.Xerox262.BanManager;

import java.io.File;
import java.util.HashMap;

import me.Xerox262.BanManager.Commands.BanExecutor;
import me.Xerox262.BanManager.Commands.ClearExecutor;
import me.Xerox262.BanManager.Commands.DebanExecutor;
import me.Xerox262.BanManager.Commands.DekickExecutor;
import me.Xerox262.BanManager.Commands.DemuteExecutor;
import me.Xerox262.BanManager.Commands.DewarnExecutor;
import me.Xerox262.BanManager.Commands.InfoExecutor;
import me.Xerox262.BanManager.Commands.KickExecutor;
import me.Xerox262.BanManager.Commands.MuteExecutor;
import me.Xerox262.BanManager.Commands.ResetExecutor;
import me.Xerox262.BanManager.Commands.TempBanExecutor;
import me.Xerox262.BanManager.Commands.UnBanExecutor;
import me.Xerox262.BanManager.Commands.UnMuteExecutor;
import me.Xerox262.BanManager.Commands.WarnExecutor;
import me.Xerox262.BanManager.Listeners.PlayerChatListener;
import me.Xerox262.BanManager.Listeners.PlayerLoginListener;
import me.Xerox262.BanManager.util.Permissions;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BanManagerControl extends JavaPlugin {
	/**
	 * Assigned at the start of onEnable, so it is null until the plugin has been enabled.
	 */
	public BanManagerControlLogger log;
	public PlayerLoginListener playerName;
	public PlayerLoginListener playerFile;
	public static HashMap<String, Long> tempban = new HashMap<String, Long>();

	@Override
	public void onEnable() {
		//This call our constructor in order to log thing to the logger of the server	
		log = new BanManagerControlLogger(this);
		
		// mkdirs also creates missing parents and returns false without throwing when the folder
		// already exists, so enabling again leaves existing files in place.
		String pluginFolder = this.getDataFolder().getAbsolutePath();
		// Player records live here as <uuid>.yml, the path the command executors build from a
		// resolved UUID.
		String playerFolder = this.getDataFolder().getAbsolutePath() + File.separator + "players" + File.separator;
		(new File(pluginFolder)).mkdirs();
		(new File(playerFolder)).mkdirs();
		
		// Lookup files live here as <lower-cased name>.yml, and their first whitespace token is
		// the player's UUID.
		String UUIDFolder = this.getDataFolder().getAbsolutePath() + File.separator + "UUID" + File.separator;
		(new File(UUIDFolder)).mkdirs();
		
		
		//kick command set
		getCommand("kick").setExecutor(new KickExecutor(this));
		//Ban command set
		getCommand("ban").setExecutor(new BanExecutor(this));
		//Info command  set
		getCommand("info").setExecutor(new InfoExecutor(this));
		//Clear Chat command set
		getCommand("clear").setExecutor(new ClearExecutor(this));
		//warn command set
		getCommand("warn").setExecutor(new WarnExecutor(this));
		//mute command set
		getCommand("mute").setExecutor(new MuteExecutor(this));
		//tempban command set;
		getCommand("tempban").setExecutor(new TempBanExecutor(this));
		//ban command set
		getCommand("ban").setExecutor(new BanExecutor(this));
		//unban command set
		getCommand("unban").setExecutor(new UnBanExecutor(this));
		//resers command set
		getCommand("reset").setExecutor(new ResetExecutor(this));
		//UnMute command
		getCommand("unmute").setExecutor(new UnMuteExecutor(this));
		//Dewarn command
		getCommand("dewarn").setExecutor(new DewarnExecutor(this));
		//Demute command
		getCommand("demute").setExecutor(new DemuteExecutor(this));
		//Deban command
		getCommand("deban").setExecutor(new DebanExecutor(this));
		//Dekick command
		getCommand("dekick").setExecutor(new DekickExecutor(this));
		

   // Both listeners are bound to this plugin, so Bukkit unregisters them when the plugin is
   // disabled.
   getServer().getPluginManager().registerEvents(new PlayerLoginListener(this), this);

    getServer().getPluginManager().registerEvents(new PlayerChatListener(this), this);
       
		PluginManager pm = getServer().getPluginManager();
		  
		// Each line builds a new Permissions object only to read one field from it; the same seven
		// fields are removed in onDisable.
		pm.addPermission(new Permissions().BanManagerBan);
		pm.addPermission(new Permissions().BanManagerWarn);
		pm.addPermission(new Permissions().BanManagerMute);
		pm.addPermission(new Permissions().BanManagerKick);
		pm.addPermission(new Permissions().BanManagerInfo);
		pm.addPermission(new Permissions().BanManagerClearAll);
		pm.addPermission(new Permissions().BanManagerReset);
	}

	/*
	 * Called when the plugin is disabled
	 */
	@Override
	public void onDisable() {
		// Removes the same seven permissions added in onEnable. The order differs, and that has no
		// effect on the result.
		PluginManager pm = getServer().getPluginManager();

		pm.removePermission(new Permissions().BanManagerBan);
		pm.removePermission(new Permissions().BanManagerKick);
		pm.removePermission(new Permissions().BanManagerMute);
		pm.removePermission(new Permissions().BanManagerWarn);
		pm.removePermission(new Permissions().BanManagerInfo);
		pm.removePermission(new Permissions().BanManagerClearAll);
		pm.removePermission(new Permissions().BanManagerReset);
		
			
	}

}
