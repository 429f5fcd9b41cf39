/* Stand-in for the Bukkit server API: only what the BanManager plug-in calls. */
package org.bukkit.command;

public class Command {
	private final String usage;

	protected Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}
}
