/*
 * Each field is a Permission for one node. Commands build a new Permissions and check one field
 * with hasPermission, which goes by the node name, so separate instances agree.
 */
package me.Xerox262.BanManager.util;

import org.bukkit.permissions.Permission;

/**
 * The plugin's permissions. Each command checks one of them; onEnable adds seven to the server.
 */
public class Permissions {
	public Permission BanManagerBan = new Permission("BanManager.Ban");
	public Permission BanManagerTempBan = new Permission("BanManager.Ban.Temp");
	public Permission BanManagerKick = new Permission("BanManager.Kick");
	public Permission BanManagerMute = new Permission("BanManager.Mute");
	/**
	 * Uses the same node as BanManagerMute, so holding BanManager.Mute also passes the unmute
	 * check.
	 */
	public Permission BanManagerUnMute = new Permission("BanManager.Mute");
	public Permission BanManagerWarn = new Permission("BanManager.Warn");
	public Permission BanManagerResetDeWarn = new Permission("BanManager.Reset.Warn");
	public Permission BanManagerResetDeBan = new Permission("BanManager.Reset.Ban");
	public Permission BanManagerReset = new Permission("BanManager.Reset");
	public Permission BanManagerInfo = new Permission("BanManager.Info");
	public Permission BanManagerClearAll = new Permission("BanManager.ClearAll");
}
