/*
 * Stand-in for a Bukkit server: loads the plug-in that plugin.yml names, the way a server does,
 * and reads lines typed at it (see README.md). Every message is printed with whom it reached in
 * front, and colour codes are left out.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface the server software implements, this is a concrete
 * class that runs the plug-in itself. enable loads plugin.yml from the classpath, maps every
 * command name and alias to a PluginCommand and calls onEnable. handle then turns each typed line
 * into a join, a chat event or a command, and output goes to the PrintStream passed in. It keeps
 * one Person per lowercased name, made on first mention whether or not that name ever joins.
 */
public class Server {
	private final File pluginsFolder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Person> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> labels = new HashMap<>();
	final Person console = new Person("console");
	private JavaPlugin plugin;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		console.op = true;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.handle(line);
		}
		server.disable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** The online player of that name, in any case, else the online one with the shortest name that starts with it, else null. */
	public Player getPlayer(String name) {
		Person person = players.get(name.toLowerCase());
		if (person != null && person.online) {
			return person;
		}
		Person found = null;
		for (Person online : online()) {
			if (online.name.toLowerCase().startsWith(name.toLowerCase()) && (found == null || online.name.length() < found.name.length())) {
				found = online;
			}
		}
		return found;
	}

	Person player(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Person(name));
	}

	List<Person> online() {
		List<Person> online = new ArrayList<>();
		for (Person person : players.values()) {
			if (person.online) {
				online.add(person);
			}
		}
		return online;
	}

	/** Reads plugin.yml, creates its main class with its data folder and commands, and enables it. */
	@SuppressWarnings("unchecked")
	public void enable() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		Map<String, PluginCommand> commands = new HashMap<>();
		for (Map.Entry<String, Map<String, Object>> declared : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
			PluginCommand command = new PluginCommand(String.valueOf(declared.getValue().get("usage")));
			commands.put(declared.getKey(), command);
			labels.put(declared.getKey(), command);
			for (Object alias : (List<Object>) declared.getValue().getOrDefault("aliases", List.of())) {
				labels.put(alias.toString(), command);
			}
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name), commands);
		plugin.onEnable();
	}

	public void disable() {
		plugin.onDisable();
		pluginManager.unregisterEvents();
	}

	/** Handles one typed line: join, quit, op, grant, reload, a console command or a player's chat. */
	public void handle(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		if (words[0].startsWith("/")) {
			command(console, line.trim());
		} else if (words[0].endsWith(":") && words.length > 1) {
			Person person = player(words[0].substring(0, words[0].length() - 1));
			String text = line.substring(line.indexOf(':') + 1).trim();
			if (!person.online) {
				console.sendMessage(person.getName() + " is not online");
			} else if (text.startsWith("/")) {
				command(person, text);
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(person);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					Bukkit.broadcastMessage("<" + person.getName() + "> " + text);
				}
			}
		} else if (words[0].equals("join") && words.length == 2) {
			join(player(words[1]));
		} else if (words[0].equals("quit") && words.length == 2) {
			player(words[1]).online = false;
		} else if (words[0].equals("op") && words.length == 2) {
			player(words[1]).op = true;
		} else if (words[0].equals("grant") && words.length == 3) {
			player(words[1]).granted.add(words[2].toLowerCase());
		} else if (words[0].equals("reload") && words.length == 1) {
			disable();
			enable();
		} else if (!words[0].isEmpty()) {
			console.sendMessage("Type join <name>, quit <name>, op <name>, grant <name> <permission>, <name>: <text>, /<command>, reload or stop");
		}
	}

	private void join(Person person) {
		if (person.online) {
			return;
		}
		PlayerLoginEvent event = new PlayerLoginEvent(person);
		pluginManager.callEvent(event);
		if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
			person.online = true;
			console.sendMessage(person.getName() + " joined the game");
		} else {
			person.kickPlayer(event.getKickMessage());
		}
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.substring(1).split("\\s+");
		PluginCommand command = labels.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
	}

	class Person implements Player {
		private final String name;
		private final UUID uuid;
		private final Set<String> granted = new HashSet<>();
		private boolean online, op;

		Person(String name) {
			this.name = name;
			uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void sendMessage(String message) {
			if (online || this == console) {
				out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			return op || granted.contains(permission.toLowerCase());
		}

		@Override
		public boolean isOnline() {
			return online;
		}

		@Override
		public Player getPlayer() {
			return online ? this : null;
		}

		@Override
		public UUID getUniqueId() {
			return uuid;
		}

		@Override
		public void kickPlayer(String message) {
			online = false;
			out.println("[" + name + " kicked] " + message.replaceAll("\u00a7.", ""));
		}
	}
}
