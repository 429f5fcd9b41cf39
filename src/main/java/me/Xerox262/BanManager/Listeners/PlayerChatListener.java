/*
 * Stops muted players from chatting. Each chat event looks up the player's record under
 * players/<uuid>.yml in the plugin's data folder, creating a default one if none exists, and reads
 * the epoch-millisecond value after the muteEnd label. If that moment is still in the future, the
 * message is cancelled and the sender is told the time left, broken into years down to seconds
 * through MathClass. The record layout matches the one the login listener writes and rewrites.
 */
package me.Xerox262.BanManager.Listeners;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import me.Xerox262.BanManager.BanManagerControl;
import me.Xerox262.BanManager.util.MathClass;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatListener implements Listener {

  
	/**
	 * Used only for its data folder, under which the per-player records live.
	 */
	private BanManagerControl plugin;
	public PlayerChatListener (BanManagerControl plugin)
	{
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event)
	{
		// Chat events come on several threads at once, so each call keeps its own times.
		long CurrentTime ,unMuteTime = 0,  muteDiff;
		String playerName = event.getPlayer().getName();
		
		// A new record starts with zero counts, a null reason, and both end times set to now, so
		// the player is neither banned nor muted.
		String defaultPlayerFile = "Names: " + playerName + "\n" +
				"\n" + 
				"Warnings: " + "0" + "\n" +
				"Kicks: " + "0" + "\n" +
				"Mutes: " + "0" + "\n" +
				"Bans: " + "0" + "\n" + 
				"\n" + 
				"banReason: null" + "\n" + 
				"banEndDate: " + System.currentTimeMillis() + "\n" + 
				"muteEnd: " + System.currentTimeMillis();
		
		// Keyed by UUID rather than by name, so a renamed player keeps the same record.
		File playerFile = new File(plugin.getDataFolder() + File.separator + "players" + File.separator + event.getPlayer().getUniqueId() + ".yml");

		if(playerFile.exists())
		{
			try {
				// Tokens split on whitespace, and a value such as the ban reason may hold any number
				// of them.
				Scanner scanner = new Scanner(playerFile);
				// Skip tokens one at a time until the muteEnd entry is reached
				while ("muteEnd:".equalsIgnoreCase(scanner.next()) != true)
				{
					// Ends the search at the last token instead of reading past the end of the
					// file.
					if (scanner.hasNext() == false)
					{
						break;
					}
				}
				// The token after muteEnd: is the end time in epoch milliseconds.
				unMuteTime = Long.valueOf(scanner.next());
				scanner.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
			else
			{
				// Zero makes the difference below negative, so a player with a fresh record can
				// chat.
				unMuteTime = 0;
				try {
					playerFile.createNewFile();
					Files.write(defaultPlayerFile.getBytes(), playerFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		CurrentTime = System.currentTimeMillis();

		// Positive while the mute lasts; for example, an end time 90,000 ms from now gives 90,000.
		muteDiff = unMuteTime - CurrentTime;
		long muteDiffFinal = muteDiff;

		String mutedForYears = "",mutedForDays = "",mutedForMonths = "", mutedForHours = "",mutedForMinutes = "",mutedForSeconds = "";

		// Turns each unit count back into milliseconds, using 30-day months and 360-day years: one
		// year here is 31,104,000,000 ms and one month is 2,592,000,000 ms.
		long years = MathClass.getYearsRemaining(muteDiff)*1000L*60*60*24*30*12;
		long months = MathClass.getMonthsRemaining(muteDiff)*1000L*60*60*24*30;
		long days = MathClass.getDaysRemaining(muteDiff)*1000L*60*60*24;
		long hours = MathClass.getHoursRemaining(muteDiff)*1000L*60*60;
		long minutes = MathClass.getMinutesRemaining(muteDiff)*1000L*60;
		
		
		// A unit is appended only when its count is within range and at least 1, so zero-valued
		// units never appear in the message. Each unit counted is taken off the whole time left.
		if(MathClass.getYearsRemaining(muteDiff) < 365 && MathClass.getYearsRemaining(muteDiff) >= 1 ) {
			mutedForYears = mutedForYears + MathClass.getYearsRemaining(muteDiff) + " year(s) ";
			muteDiff = muteDiffFinal - years;
		}
		if(MathClass.getMonthsRemaining(muteDiff) < 12 && MathClass.getMonthsRemaining(muteDiff) >= 1 ) {
			mutedForMonths = mutedForMonths + MathClass.getMonthsRemaining(muteDiff) + " month(s) ";
			muteDiff = muteDiffFinal - months;
		}
		if(MathClass.getDaysRemaining(muteDiff) < 365 && MathClass.getDaysRemaining(muteDiff) >= 1 ) {
			mutedForDays = mutedForDays + MathClass.getDaysRemaining(muteDiff) + " day(s) ";
			muteDiff = muteDiffFinal - days;
		}
		if(MathClass.getHoursRemaining(muteDiff) < 25 && MathClass.getHoursRemaining(muteDiff) >= 1 ) {
			mutedForHours = mutedForHours + MathClass.getHoursRemaining(muteDiff) + " hour(s) ";
			muteDiff = muteDiffFinal - hours;
		}
		if(MathClass.getMinutesRemaining(muteDiff) < 60 && MathClass.getMinutesRemaining(muteDiff) >= 1 ) {
			mutedForMinutes = mutedForMinutes + MathClass.getMinutesRemaining(muteDiff) + " minute(s) ";
			muteDiff = muteDiffFinal - minutes;
		}
		if(MathClass.getSecondsRemaining(muteDiff) < 60&& MathClass.getSecondsRemaining(muteDiff) >= 1 ) {
			mutedForSeconds = mutedForSeconds + MathClass.getSecondsRemaining(muteDiff) + " second(s) ";
			}
		
		// Only a positive remainder blocks the message; zero or negative lets it through
		// untouched.
		if(muteDiffFinal > 0)
		{
			event.setCancelled(true);
	event.getPlayer().sendMessage(ChatColor.RED + "You cannot talk while you're muted, your mute will end in " + mutedForYears + mutedForMonths + mutedForDays + mutedForHours + mutedForMinutes + mutedForSeconds);
			return;
		}
		
		
		
	}
	
}
