/*
 * Runs the plug-in end to end through the Server under stubs. Each test types lines as a console
 * or player would, then checks the printed "[recipient] message" lines or the YAML files kept
 * under the temporary plugins folder. start builds a new server and plug-in per test, so no
 * record, mute or ban carries over. run clears the output before each batch, so an assertion sees
 * only that batch's messages.
 */
package me.Xerox262.BanManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server: alex (an operator) and steve are online. */
class BanManagerTest {
	/**
	 * JUnit gives each test its own empty directory; it serves as the plugins folder, so the
	 * plug-in's files land under folder/BanManager.
	 */
	@TempDir
	File folder;
	private Server server;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws Exception {
		server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		server.enable();
		// alex is an operator, so he receives the broadcasts limited to a permission; steve holds
		// no permission and serves as the target.
		run("op alex", "join alex", "join steve");
	}

	private String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) {
			server.handle(line);
		}
		// A ban or mute runs one second past its length, which shows as a trailing "1 second(s)"
		// when no millisecond has passed since it was set.
		return output.toString(StandardCharsets.UTF_8).replaceAll("\\) 1 second\\(s\\) ", ") ");
	}

	/**
	 * Builds the same name-based UUID the server gives its players, from the name as first
	 * spelled, so uuid("Bob") and uuid("bob") differ.
	 */
	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Lookup files are written under the lowercased name, so callers pass names in lower case.
	 */
	private Path lookupPath(String name) {
		return new File(folder, "BanManager/UUID/" + name + ".yml").toPath();
	}

	private Path recordPath(String name) {
		return new File(folder, "BanManager/players/" + uuid(name) + ".yml").toPath();
	}

	private String record(String name) throws IOException {
		return Files.readString(recordPath(name));
	}

	private static void assertHas(String text, String... parts) {
		for (String part : parts) {
			assertTrue(text.contains(part), () -> "no \"" + part + "\" in:\n" + text);
		}
	}

	// The jobs, one test each

	@Test
	void enableMakesFoldersAndAReloadAddsThePermissionsAgain() throws Exception {
		assertTrue(new File(folder, "BanManager/players").isDirectory());
		assertTrue(new File(folder, "BanManager/UUID").isDirectory());
		PluginManager manager = server.getPluginManager();
		// addPermission throws IllegalArgumentException for a name already added, so each
		// assertThrows proves that onEnable registered that permission.
		String[] names = { "BanManager.Ban", "BanManager.Warn", "BanManager.Mute", "BanManager.Kick", "BanManager.Info", "BanManager.ClearAll", "BanManager.Reset" };
		for (String name : names) {
			assertThrows(IllegalArgumentException.class, () -> manager.addPermission(new Permission(name)));
		}
		server.disable();
		// After disable each add must succeed, which shows the permissions were removed; removing
		// them again lets the reload add them without a clash.
		for (String name : names) {
			manager.addPermission(new Permission(name));
			manager.removePermission(new Permission(name));
		}
		run("reload");
		assertHas(run("/info steve", "steve: hi"), "[console] Warnings: 0", "[alex] <steve> hi");
	}

	@Test
	void joinWritesTheRecordAndTheNameLookup() throws Exception {
		assertHas(run("join Bob"), "[console] Bob joined the game");
		assertEquals(uuid("Bob"), Files.readString(new File(folder, "BanManager/UUID/bob.yml").toPath()));
		assertHas(record("Bob"), "Names: Bob", "Warnings: 0", "Bans: 0", "banReason: null");
		// Edits the stored names by hand, to see whether a rejoin and a later mute keep them.
		Files.writeString(recordPath("Bob"), record("Bob").replace("Names: Bob", "Names: Robert Bob"));
		run("quit Bob", "join Bob", "/mute Bob 10m");
		// The record was rewritten with the edited names kept, the names line ending in a space.
		assertHas(record("Bob"), "Names: Robert Bob \n");
		assertHas(run("Bob: hi"), "[Bob] You cannot talk while you're muted");
		// A mixed-case name is found by mute and by ban, and a banned player's second join is
		// refused as well.
		assertHas(run("join AdminOne", "/mute AdminOne 10m", "AdminOne: hi"), "[AdminOne] You cannot talk while you're muted");
		assertHas(run("/ban AdminOne x", "join AdminOne"), "[AdminOne kicked] You were banned");
		assertFalse(run("join AdminOne").contains("joined the game"));
	}

	@Test
	void mutedChatIsCancelledAndUnmutedChatGoesThrough() throws Exception {
		run("/mute steve 10m");
		// An exact match: only steve is told, and the cancelled chat reaches no one else, not even
		// the console.
		assertEquals("[steve] You cannot talk while you're muted, your mute will end in 10 minute(s) \n", run("steve: hi"));
		assertHas(run("alex: hi"), "[steve] <alex> hi", "[console] <alex> hi");
	}

	@Test
	void kickRemovesThePlayerWithADatedMessage() throws Exception {
		assertHas(run("/kick steve flood"), "[steve kicked] You have been kicked from the server by console on ", " for flood",
				"[console] steve was kicked from the server");
		// The kick set steve offline, so the server itself rejects his chat line.
		assertHas(run("steve: hi"), "steve is not online");
		assertHas(record("steve"), "Kicks: 1");
		// stevens is offline, so /kick stevens falls to the online player whose name starts with
		// it, stevenson, whose record counts the kick.
		run("join steve", "join stevens", "quit stevens", "join stevenson", "/kick stevens");
		assertHas(record("stevenson"), "Kicks: 1");
		// With steve's lookup file gone the kick still counts on his record, and no
		// players/null.yml is made.
		Files.delete(lookupPath("steve"));
		run("/kick steve");
		assertHas(record("steve"), "Kicks: 2");
		assertFalse(new File(folder, "BanManager/players/null.yml").exists());
	}

	@Test
	void banKicksAndRefusesHimWithTheReasonAndCountsTheBan() throws Exception {
		assertHas(run("/ban steve griefing"), "[steve kicked] You were banned at ", "Reason: griefing");
		assertHas(record("steve"), "banEndDate: permanent", "Bans: 1");
		String join = run("join steve");
		assertHas(join, "[steve kicked] ", "Reason: griefing");
		assertFalse(join.contains("joined the game"));
	}

	@Test
	void tempbanKicksBroadcastsCountsAndRefusesWithTheTimeLeft() throws Exception {
		assertHas(run("/tempban steve 2h cheating"), "[steve kicked] You were banned at ", "Reason: cheating",
				"[alex] steve was banned for 2 hour(s) by console");
		assertHas(record("steve"), "Bans: 1");
		assertHas(run("join steve"), "[steve kicked] ", "Reason: cheating", "Your ban will end in 2 hour(s) ");
		run("join bob");
		// bob's record is deleted first, so /tban, which reaches the same command as /tempban,
		// must still find him and start a new record with Bans: 1.
		Files.delete(recordPath("bob"));
		assertHas(run("/tban bob 1h x"), "[alex] bob was banned for 1 hour(s) by console");
		assertHas(record("bob"), "Bans: 1");
		assertHas(run("join bob"), "[bob kicked] ", "Your ban will end in 1 hour(s)");
	}

	@Test
	void unbanLetsHimJoinAgain() throws Exception {
		assertHas(run("/ban steve x", "/unban steve"), "[alex] steve was unbanned by console");
		assertHas(run("join steve"), "[console] steve joined the game");
	}

	@Test
	void muteStoresTheEndCountsAndBroadcasts() throws Exception {
		long before = System.currentTimeMillis();
		assertHas(run("/mute steve 10m"), "[alex] steve was muted for 10 minute(s) by console");
		assertHas(record("steve"), "Mutes: 1");
		long muteEnd = Long.parseLong(record("steve").replaceAll("(?s).*muteEnd: (\\d+).*", "$1"));
		// Ten minutes is 600000 ms; the stored end must lie between the start plus 600000 and now
		// plus 601000, which allows for the extra second a mute runs.
		assertTrue(muteEnd >= before + 600000 && muteEnd <= System.currentTimeMillis() + 601000);
	}

	@Test
	void unmuteLetsHimTalk() throws Exception {
		assertHas(run("/mute steve 10m", "/unmute steve"), "[alex] steve was unmuted.");
		assertHas(run("steve: hi"), "[alex] <steve> hi");
	}

	@Test
	void warnTellsHimBroadcastsAndCounts() throws Exception {
		assertHas(run("/warn steve spam"), "[steve] console has warned you for spam", "[alex] console has warned steve for spam");
		assertHas(record("steve"), "Warnings: 1");
		Files.delete(lookupPath("steve"));
		run("/warn steve spam");
		assertHas(record("steve"), "Warnings: 2");
	}

	@Test
	void dewarnTakesAWarningBack() throws Exception {
		assertHas(run("/warn steve spam", "/warn steve spam", "/dewarn steve"), "[alex] console removed a warning from steve");
		assertHas(record("steve"), "Warnings: 1");
	}

	@Test
	void dekickTakesAKickBack() throws Exception {
		assertHas(run("/kick steve", "join steve", "/dekick steve"), "[alex] console removed a kick from steve");
		assertHas(record("steve"), "Kicks: 0");
	}

	@Test
	void demuteTakesAMuteBack() throws Exception {
		assertHas(run("/mute steve 1m", "/demute steve"), "[alex] console removed a mute from steve");
		assertHas(record("steve"), "Mutes: 0");
	}

	@Test
	void debanTakesABanBack() throws Exception {
		assertHas(run("/ban steve x", "/unban steve", "join steve", "/deban steve"), "[alex] console removed a ban from steve");
		assertHas(record("steve"), "Bans: 0");
	}

	@Test
	void resetClearsTheRecord() throws Exception {
		run("/warn steve spam", "/mute steve 10m", "/tban steve 1h x");
		assertHas(run("/reset steve"), "[console] Info file for steve reset");
		assertHas(record("steve"), "Warnings: 0", "Mutes: 0", "Bans: 0", "banReason: null");
		assertHas(run("join steve", "steve: hi"), "[alex] <steve> hi");
	}

	@Test
	void clearClearsTheSendersChatAndAllClearsEveryones() throws Exception {
		String own = run("steve: /clear");
		// Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one
		// counts every "[steve]" line: 101, the confirmation included.
		assertEquals(101, own.split("\\[steve\\]", -1).length - 1);
		assertHas(own, "[steve] You have successfully cleared your chat.");
		assertFalse(own.contains("[alex]"));
		String all = run("/clear all");
		assertEquals(101, all.split("\\[steve\\]", -1).length - 1);
		assertHas(all, "[alex] Chat has been cleared by console", "[steve] Chat has been cleared by console");
	}

	@Test
	void infoSendsTheNamesAndCounters() throws Exception {
		// The replaceAll drops the warn messages before the first "[console] Names"; what is left
		// must be exactly the names and then the four counters in record order.
		assertEquals("[console] Names: steve\n[console] Warnings: 1\n[console] Kicks: 0\n[console] Mutes: 0\n[console] Bans: 0\n",
				run("/warn steve x", "/info steve").replaceAll("(?s).*(\\[console\\] Names)", "$1"));
	}

	// The rules and error paths the jobs rest on

	@Test
	void anEndedBanLetsHimIn() throws Exception {
		run("/tban steve 2h x");
		// A banEndDate of 1 lies long in the past, so the ban counts as over.
		Files.writeString(recordPath("steve"), record("steve").replaceAll("banEndDate: \\d+", "banEndDate: 1"));
		assertHas(run("join steve"), "[console] steve joined the game");
	}

	@Test
	void timeTextForEachUnitAndASeparateUnit() throws Exception {
		// "10 m" gives the amount and the unit as two words and must read the same as "10m".
		String[][] cases = { { "10m", "10 minute(s) " }, { "2h", "2 hour(s) " }, { "3d", "3 day(s) " }, { "10 m", "10 minute(s) " } };
		for (String[] time : cases) {
			assertHas(run("/tban steve " + time[0] + " x"), "[console] steve was banned for " + time[1] + "by console");
		}
	}

	@Test
	void aYearIsCountedInYearsWhenRefusedAndMuted() throws Exception {
		// A year here is 12 months of 30 days, or 360 days, so 365 days shows as 1 year(s).
		run("/tban steve 365d x");
		assertHas(run("join steve"), "Your ban will end in 1 year(s) ");
		assertHas(run("join bob", "/mute bob 365d"), "[alex] bob was muted for 1 year(s) ");
		assertHas(run("bob: hi"), "[bob] You cannot talk while you're muted, your mute will end in 1 year(s) ");
	}

	@Test
	void aMixedLengthIsBrokenDownInEveryMessage() throws Exception {
		// Traced: 130m is 2 hours and 10 minutes. 35d is one 30-day month and 5 days, and so is
		// 840h (840 / 24 = 35 days). 400d is 360 + 30 + 10 days, so 1 year, 1 month and 10 days.
		String[][] cases = { { "130m", "2 hour(s) 10 minute(s) " }, { "35d", "1 month(s) 5 day(s) " }, { "840h", "1 month(s) 5 day(s) " }, { "400d", "1 year(s) 1 month(s) 10 day(s) " } };
		for (String[] time : cases) {
			run("/tban steve " + time[0] + " x");
			assertHas(run("join steve"), "Your ban will end in " + time[1] + "\n");
			assertHas(run("/unban steve", "join steve", "/mute steve " + time[0]), "[alex] steve was muted for " + time[1] + "by console");
			assertHas(run("steve: hi"), "your mute will end in " + time[1] + "\n");
			run("/unmute steve");
		}
	}

	@Test
	void tempbanWithoutReasonOrValidTimeBansNobody() throws Exception {
		// With no reason, a one-word time gives the usage line and a two-word time ("10 m") the
		// missing-reason message. In "10 x y" the x is no unit. steve stays unbanned and can still
		// talk.
		assertHas(run("/tban steve 10m"), "[console] Incorrect usage: /tban [name] [time] [reason]");
		assertHas(run("/tban steve 10 m"), "[console] You did not specify a ban reason", "[console] /tban [name] [time] [reason]");
		assertHas(run("/tempban steve 10 x y"), "[console] You must enter a valid time amount.");
		assertHas(record("steve"), "Bans: 0");
		assertHas(run("steve: hi"), "<steve> hi");
	}

	@Test
	void eachDeCommandAtZeroSaysSo() throws Exception {
		// All four de-commands at zero answer in the same form and in order, and nothing else is
		// printed.
		assertEquals("[console] That player already has 0 warnings!\n[console] That player already has 0 kicks!\n"
				+ "[console] That player already has 0 mutes!\n[console] That player already has 0 bans!\n",
				run("/dewarn steve", "/dekick steve", "/demute steve", "/deban steve"));
		// stevenson gets one warning, kick, mute and ban. Each de-command names the offline
		// stevens and so lands on stevenson by prefix, bringing every counter back to 0.
		run("join stevens", "quit stevens", "join stevenson", "/warn stevenson x", "/kick stevenson", "join stevenson", "/mute stevenson 1m",
				"/tban stevenson 1m x", "/unban stevenson", "join stevenson", "/dewarn stevens", "/dekick stevens", "/demute stevens", "/deban stevens");
		assertHas(record("stevenson"), "Warnings: 0", "Kicks: 0", "Mutes: 0", "Bans: 0");
		// With steve's lookup deleted, each de-command still gives the zero answer and writes no
		// players/null.yml.
		for (String command : new String[] { "dewarn", "dekick", "demute", "deban" }) {
			Files.delete(lookupPath("steve"));
			assertHas(run("/" + command + " steve"), "That player already has 0 ");
		}
		assertFalse(new File(folder, "BanManager/players/null.yml").exists());
	}

	@Test
	void aNameThatNeverJoinedIsAnswered() throws Exception {
		// Each command has its own wording: kick, warn and deban answer "is not online", the
		// others "never joined".
		String[][] cases = { { "/ban nobody", "nobody has never joined the server" }, { "/tban nobody 1m x", "That player has never joined the server" },
				{ "/unban nobody", "That player has never joined the server" }, { "/mute nobody 1m", "That player has never joined the server." },
				{ "/reset nobody", "That person has never joined the server" }, { "/info nobody", "nobody has never joined the server" },
				{ "/kick nobody", "nobody is not online." }, { "/warn nobody x", "nobody is not online." }, { "/deban nobody", "nobody is not online." },
				{ "/unmute nobody", "That player has never joined the server" } };
		for (String[] command : cases) {
			assertHas(run(command[0]), "[console] " + command[1]);
		}
		assertFalse(new File(folder, "BanManager/players/null.yml").exists());
	}

	@Test
	void aNameOutsideTheUuidFolderIsNotLookedUp() throws Exception {
		// BanManager/x.yml holds steve's UUID and is what UUID/../x.yml resolves to, so each
		// command must treat ../x as unknown and never reach steve.
		Files.writeString(new File(folder, "BanManager/x.yml").toPath(), uuid("steve"));
		for (String command : new String[] { "/ban ../x", "/tban ../x 1m y", "/unban ../x", "/mute ../x 1m", "/reset ../x", "/info ../x", "/unmute ../x" }) {
			String answer = run(command);
			assertTrue(answer.contains("never joined") || answer.contains("Usage: /unmute"), answer);
			assertFalse(answer.contains("steve"), answer);
		}
		assertHas(record("steve"), "Mutes: 0", "Bans: 0");
	}

	@Test
	void aSenderWithoutThePermissionIsRefused() throws Exception {
		// In each case steve types the command, and the rest is text his refusal must contain.
		String[][] cases = { { "kick alex", "execute /kick" }, { "ban alex", "execute /ban" }, { "tban alex 1m x", "execute /tban" },
				{ "unban alex", "execute /unban" }, { "mute alex 1m", "execute /mute" }, { "unmute alex", "execute /unmute" },
				{ "warn alex x", "execute /warn player" }, { "dewarn alex", "execute /dewarn player" }, { "dekick alex", "execute /dekick player" },
				{ "demute alex", "execute /demute player" }, { "deban alex", "execute /deban player", "BanManager.Reset.Ban" },
				{ "reset alex", "do not have permission to perform this command" }, { "info alex", "execute /info" },
				{ "clear all", "do not have permission to perform that command." } };
		for (String[] command : cases) {
			String answer = run("steve: /" + command[0]);
			assertHas(answer, Arrays.copyOfRange(command, 1, command.length));
			// No refused command may reach alex or print the /ban usage line.
			assertFalse(answer.contains("[alex") || answer.contains("/ban <player-name>"), answer);
		}
		assertHas(record("alex"), "Warnings: 0", "Kicks: 0", "Mutes: 0", "Bans: 0");
	}

	@Test
	void aCommandReturningFalseGetsItsUsageLine() throws Exception {
		// /mute with no time returns false, so the server prints the usage line from plugin.yml.
		// /info with no name sends its own usage and returns true, so only one usage line appears.
		assertEquals("[console] /mute <player-name> <time>\n", run("/mute steve"));
		assertEquals("[console] Usage: /info <player-name>\n", run("/info"));
	}

	// The record faults mended

	@Test
	void capitalisedNamesAreFoundAndWarningsSurviveTheOtherCommands() throws Exception {
		// Each counter reaches 2: two warns, two kicks with a rejoin after each, two mutes, and a
		// tempban plus a ban, each lifted and followed by a rejoin.
		run("join Bob", "/warn Bob spam", "/warn Bob spam", "/kick Bob", "join Bob", "/kick Bob", "join Bob", "/mute Bob 1m", "/mute Bob 1m",
				"/tban Bob 1h x", "/unban Bob", "/unmute Bob", "join Bob", "/ban Bob x", "/unban Bob", "join Bob");
		assertHas(record("Bob"), "Warnings: 2", "Kicks: 2", "Mutes: 2", "Bans: 2");
		// One of each de-command takes every counter down to 1, and Bob, now unmuted, can talk.
		run("/deban Bob", "/dekick Bob", "/demute Bob", "/dewarn Bob");
		assertHas(record("Bob"), "Warnings: 1", "Kicks: 1", "Mutes: 1", "Bans: 1");
		assertHas(run("Bob: hi"), "[alex] <Bob> hi");
		assertHas(run("/reset Bob"), "Info file for Bob reset");
		// The reset wrote no lookup under the capitalised name.
		assertFalse(new File(folder, "BanManager/UUID/Bob.yml").exists());
	}

	@Test
	void aMuteSurvivesABanWithAnEvenReasonAndItsUnban() throws Exception {
		// The two-word reason "spam bot" and the ban and unban must leave the earlier mute in
		// force.
		run("/mute steve 10m", "/ban steve spam bot", "/unban steve", "join steve");
		assertHas(run("steve: hi"), "[steve] You cannot talk while you're muted");
	}

	@Test
	void aPermanentlyBannedPlayerCanBeMuted() throws Exception {
		// Muting works while the permanent ban stands, and the mute holds after the unban.
		assertHas(run("/ban steve cheat", "/mute steve 1h"), "[alex] steve was muted for 1 hour(s) by console");
		run("/unban steve", "join steve");
		assertHas(run("steve: hi"), "[steve] You cannot talk while you're muted");
	}

	@Test
	void aTempbannedPlayerWhoTriedToJoinStaysBannedAfterMuteAndUnmute() throws Exception {
		// The refused join, the mute and the unmute must not clear the tempban.
		run("/tban steve 2h x", "join steve", "/mute steve 5m", "/unmute steve");
		assertHas(run("join steve"), "[steve kicked] ", "Your ban will end in 2 hour(s)");
	}

	@Test
	void theMutePermissionAloneLetsHimMute() throws Exception {
		// grant gives bob only BanManager.Mute, the node that mute checks, while kick needs its
		// own node.
		run("join bob", "grant bob BanManager.Mute");
		assertHas(run("bob: /mute steve 1m"), "[console] steve was muted for 1 minute(s) by bob");
		assertHas(run("bob: /kick steve"), "[bob] ERROR you do not have permission to execute /kick");
	}
}
