/*
 * Checks each joining player against their stored record and keeps that record current. A
 * name-to-UUID file under UUID/<lowercase name>.yml is rewritten with the player's UUID, and the
 * record under players/<uuid>.yml is created with defaults if it is missing. The record is then
 * read token by token, collecting names, counts, ban reason and ban end. A permanent or
 * still-running ban refuses the login with a kick message. On reaching muteEnd the whole record is
 * rebuilt with the current name added, and it is written back.
 */
package me.Xerox262.BanManager.Listeners;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.UUID;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.MathClass;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class PlayerLoginListener implements Listener{
	
	private BanManagerControl plugin;
	public PlayerLoginListener (BanManagerControl mBanManagerControl)
	{
		plugin = mBanManagerControl;
	}
	
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void onPlayerLogin(PlayerLoginEvent joinEvent)
	{
		UUID playerUUID = joinEvent.getPlayer().getUniqueId();
		File playerFile = new File(plugin.getDataFolder() + File.separator + "players" + File.separator + playerUUID + ".yml");
		File playerUUIDFile = new File(plugin.getDataFolder() + File.separator + "UUID" + File.separator + joinEvent.getPlayer().getName().toLowerCase() + ".yml");
		Player eventPlayer = joinEvent.getPlayer();
		int warnings = 0;
		int kicks = 0;
		int mutes = 0;
		int bans = 0;
		String banReason = "";
		long bandiff = 0;
		long CurrentTime = System.currentTimeMillis();
		String bannedForYears = "",bannedForMonths = "",bannedForDays = "", bannedForHours = "",bannedForMinutes = "",bannedForSeconds = "", playerNames = "", strbanEnd = "";
		// Same layout as the chat listener's default record, minus the blank line after the names;
		// blank lines make no difference because the record is read as whitespace-separated
		// tokens.
		String defaultPlayerFile = "Names: " + eventPlayer.getName() + "\n" +
				"Warnings: " + "0" + "\n" +
				"Kicks: " + "0" + "\n" +
				"Mutes: " + "0" + "\n" +
				"Bans: " + "0" + "\n" + 
				"\n" + 
				"banReason: null" + "\n" + 
				"banEndDate: " + CurrentTime + "\n" + 
				"muteEnd: " + CurrentTime;
		// Stays the default text unless the muteEnd label is read, which replaces it with the
		// rebuilt record.
		String updatedPlayerFile = defaultPlayerFile;
		String playerUUIDString = joinEvent.getPlayer().getUniqueId().toString();
		if (!playerFile.exists())
		{
			try {
				playerFile.createNewFile();
				Files.write(defaultPlayerFile.getBytes(), playerFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			if (playerUUIDFile.exists())
			{
				// Recreated on every login, so the lowercase name maps to the UUID of whoever last
				// joined with it.
				playerUUIDFile.delete();
			}
			playerUUIDFile.createNewFile();
			Files.write(playerUUIDString.getBytes(), playerUUIDFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		boolean setName = false;
		try {
			if(playerFile.exists())
			{
				Scanner scanner = new Scanner(playerFile);
				banReason = "";
				while(scanner.hasNext())
				{
					String scannerData = scanner.next();
					
					// Each check below is a separate if, not else-if: the names loop leaves
					// scannerData on the Warnings: token, and the next check must still read its
					// count in the same pass.
					if (scannerData.contains("Names:"))
					{
						// The label itself is skipped; every stored name is kept.
						scannerData = scanner.next();
						// setName limits name collection to the first Names label, and the loop
						// stops at the Warnings label.
						while(scannerData.contains("Warnings:") == false && setName == false)
						{
							playerNames = playerNames + scannerData + " ";
							scannerData = scanner.next();							
						}
						setName = true;
						if (!(playerNames.contains(eventPlayer.getName())))
						{
							playerNames = playerNames + eventPlayer.getName();
						}
					}
					
					if(scannerData.contains("Warnings:"))
					{
						warnings = scanner.nextInt();							
					}
					if(scannerData.contains("Kicks:"))
					{
						kicks = scanner.nextInt();
					}
					if(scannerData.contains("Mutes:"))
					{
						mutes = scanner.nextInt();
					}
					if(scannerData.contains("Bans:"))
					{
						bans = scanner.nextInt();
					}
					if(scannerData.contains("banReason:"))
					{
						// Switching the delimiter to newline takes the rest of the line, spaces
						// included, so a multi-word reason stays whole; reset then restores
						// whitespace tokens for the labels that follow.
						banReason = scanner.useDelimiter("\n").next();
						scanner.reset();
					}
					if(scannerData.contains("banEndDate:"))
					{
						scannerData = scanner.next();
						strbanEnd = scannerData;
						if (strbanEnd.contains("permanent"))
						{
							// A permanent ban kicks with the stored reason alone; LINEBREAK
							// markers become newlines and & becomes the section sign Minecraft
							// uses for colour codes.
							joinEvent.setKickMessage(ChatColor.RED + banReason.replaceAll("LINEBREAK", "\n").replaceAll("&","§"));
				            joinEvent.setResult(PlayerLoginEvent.Result.KICK_BANNED);
						}
						else 
						{
							bandiff = Long.parseLong(strbanEnd);
							// For example, a stored end 3,600,000 ms ahead leaves bandiff at
							// 3,600,000 after the subtraction below; an end in the past skips the
							// kick and the login goes ahead.
							if(bandiff-CurrentTime > 0)
							{
								bandiff = bandiff - CurrentTime;
								// Each unit counted is taken off the whole time left, so the next unit
								// counts only what remains.
								final long banLeft = bandiff;
								long years = MathClass.getYearsRemaining(bandiff)*1000L*60*60*24*30*12;
								long months = MathClass.getMonthsRemaining(bandiff)*1000L*60*60*24*30;
								long days = MathClass.getDaysRemaining(bandiff)*1000L*60*60*24;
								long hours = MathClass.getHoursRemaining(bandiff)*1000L*60*60;
								long minutes = MathClass.getMinutesRemaining(bandiff)*1000L*60;
								if(MathClass.getYearsRemaining(bandiff) < 365 && MathClass.getYearsRemaining(bandiff) >= 1 ) {
									bannedForYears = bannedForYears + MathClass.getYearsRemaining(bandiff) + " year(s) ";
									bandiff = banLeft - years;
								}
								if(MathClass.getMonthsRemaining(bandiff) < 12 && MathClass.getMonthsRemaining(bandiff) >= 1 ) {
									bannedForMonths = bannedForMonths + MathClass.getMonthsRemaining(bandiff) + " month(s) ";
									bandiff = banLeft - months;
								}
								if(MathClass.getDaysRemaining(bandiff) < 365 && MathClass.getDaysRemaining(bandiff) >= 1 ) {
									bannedForDays = bannedForDays + MathClass.getDaysRemaining(bandiff) + " day(s) ";
									bandiff = banLeft - days;
								}
								if(MathClass.getHoursRemaining(bandiff) < 25 && MathClass.getHoursRemaining(bandiff) >= 1 ) {
									bannedForHours = bannedForHours + MathClass.getHoursRemaining(bandiff) + " hour(s) ";
									bandiff = banLeft - hours;
								}
								if(MathClass.getMinutesRemaining(bandiff) < 60 && MathClass.getMinutesRemaining(bandiff) >= 1 ) {
									bannedForMinutes = bannedForMinutes + MathClass.getMinutesRemaining(bandiff) + " minute(s) ";
									bandiff  = banLeft - minutes;
								}
								if(MathClass.getSecondsRemaining(bandiff) < 60 && MathClass.getSecondsRemaining(bandiff) >= 1 ) {
									bannedForSeconds = bannedForSeconds + MathClass.getSecondsRemaining(bandiff) + " second(s) ";
								}
								// A blank reason gets a default line before the remaining time is
								// appended. The stored reason is left as it is.
								String kickMessage = banReason;
								if (kickMessage.equalsIgnoreCase("")){
									kickMessage = ChatColor.RED + "You are banned from this server.";
								}
								kickMessage = kickMessage + "\n" + ChatColor.RED + "Your ban will end in " + bannedForYears + bannedForMonths + bannedForDays + bannedForHours + bannedForMinutes + bannedForSeconds;
								
								joinEvent.setKickMessage(ChatColor.RED + kickMessage.replaceAll("LINEBREAK", "\n").replaceAll("&","§"));
					            joinEvent.setResult(PlayerLoginEvent.Result.KICK_BANNED);
							}
						}
					}
					if(scannerData.contains("muteEnd:"))
					{
						// Counts, reason, ban end and this end time are carried over as read, so
						// apart from layout only the name list differs in the rebuilt record.
						long muteEnd = scanner.nextLong();
						// The reason keeps the leading space it was read with, so no space is
						// added after banReason: here and the line comes back unchanged.
						updatedPlayerFile = "Names: " + playerNames + "\n" +
											"Warnings: " + warnings + "\n" +
											"Kicks: " + kicks + "\n"+
											"Mutes: " + mutes + "\n" + 
											"Bans: " + bans + "\n" +
											"\n" +
											"banReason:" + banReason + "\n" +
											"banEndDate: " + strbanEnd + "\n" + 
											"\n" +
											"muteEnd: " +  muteEnd;
					}
				}
				scanner.close();
				// Closing the scanner first releases its handle on the file being overwritten.
				Files.write(updatedPlayerFile.getBytes(), playerFile);
				return;
			}
			else {
				// Reached only when the record still does not exist after the creation attempt
				// above.
				playerFile.createNewFile();
				Files.write(defaultPlayerFile.getBytes(), playerFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

}
