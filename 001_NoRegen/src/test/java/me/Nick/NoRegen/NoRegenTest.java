/*
 * Drives the plugin end to end through StandInServer: each line passed to run is a console line,
 * and everything the server, its players and any stack trace print goes into one buffer that the
 * assertions read. The config file on disk outlives each server. So start deletes it, and enable
 * then loads the plugin afresh, which is expected to write the default config before any reload
 * reads it. The helpers build on run: reload edits the file and has an op reload by command, rule
 * builds one YAML rule entry, and regen keeps only the verdict of each regen line. Because reload
 * always joins Admin and makes him op, Admin is online and op in every test after its first
 * reload.
 */
package me.Nick.NoRegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Each test starts the plugin on the stand-in server with the default config and acts as players
 * and the console do. Part 002 runs these tests again against its own classes.
 */
public class NoRegenTest {
	
	/**
	 * Relative to the working folder, where JavaPlugin puts the data folder; protected so
	 * NoRegen002Test reads the same file.
	 */
	protected static final Path CONFIG = Path.of("plugins/NoRegenPlus/config.yml");
	
	/**
	 * Receives every println of the server: console replies, player messages as "[name] message",
	 * verdict lines and printed stack traces.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;
	
	@BeforeEach
	public void start() throws Exception {
		// Without this, rules appended to the file by an earlier test would still be there when
		// the next server starts.
		Files.deleteIfExists(CONFIG);
		enable();
	}
	
	protected void enable() throws ReflectiveOperationException {
		// Autoflush is on, so each println is in the buffer at once; creating the server also
		// makes it the one Bukkit's static methods return.
		server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));
		// Finds plugin.yml on the test class path, enables its main class and ticks once, so tasks
		// due on the first tick have already run.
		server.load(getClass().getClassLoader());
	}
	
	protected String run(String... lines) {
		// Cleared first, so the result holds only the output of these lines; each line also ticks
		// once, except "stop".
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
	
	/**
	 * Appends the rules to the config on disk, replaces each pair of strings in it, and has the op
	 * Admin reload.
	 */
	protected String reload(String rules, String... replace) throws IOException {
		// Trailing whitespace is stripped so the rules, which start with a newline and two spaces,
		// nest under whatever top-level key ends the file; these tests expect that key to be
		// RegenRules.
		String config = Files.readString(CONFIG).stripTrailing() + rules + "\n";
		// The replace arguments come in pairs, target then replacement, and each pair changes
		// every occurrence, including any in the appended rules.
		for (int i = 0; i < replace.length; i += 2) {
			config = config.replace(replace[i], replace[i + 1]);
		}
		Files.writeString(CONFIG, config);
		// A second join reuses the same player record and fires the join event again; as op, Admin
		// passes any permission check.
		return run("join Admin", "op Admin", "cmd Admin noregen reload");
	}
	
	/**
	 * Worlds and types are inserted as raw YAML, so "all" is a string and "[MAGIC, EATING]" a
	 * list. For example, rule("Hardcore", "all", "[MAGIC]") gives a Hardcore entry with permission
	 * NoRegen.Hardcore. Since the server lowercases permissions, "perm Steve noregen.hardcore"
	 * matches it.
	 */
	protected static String rule(String name, String worlds, String types) {
		return "\n  " + name + ":\n    permission: NoRegen." + name + "\n    blockedWorlds: " + worlds + "\n    blockedTypes: " + types;
	}
	
	/**
	 * Each player's regain for the reason: cancelled or allowed.
	 */
	protected String regen(String reason, String... players) {
		List<String> verdicts = new ArrayList<>();
		for (String player : players) {
			// A regen line prints for example "cancelled, saturation 5.0", so the part before the
			// first comma is the verdict.
			verdicts.add(run("regen " + player + " " + reason).split(",")[0]);
		}
		// For example, regen("MAGIC", "Steve", "Alex") returns "cancelled allowed".
		return String.join(" ", verdicts);
	}
	
	@Test
	public void startWritesAndUpdatesTheConfigThenLoadsOneTickLater() throws Exception {
		String written = Files.readString(CONFIG);
		assertTrue(written.contains("RegenRules:"));
		// Stop disables the plugin and cancels its tasks before the file is edited below.
		run("stop");
		// Drops the Metrics key by renaming it to Old and changes the prefix. The restart is
		// expected to bring Metrics back, remove Old and keep the edited prefix.
		Files.writeString(CONFIG, written.replace("Metrics: true", "Old: 1").replace("&7[&cNoRegen&7] ", "&1P "));
		// JavaPlugin's logger is looked up by the plugin name, so this handler sees what the
		// plugin logs; the only message expected is the Metrics class's line.
		Logger logger = Logger.getLogger("NoRegenPlus");
		List<String> logged = new ArrayList<>();
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
			
			public void flush() {
			}
			
			public void close() {
			}
		});
		enable();
		String config = Files.readString(CONFIG);
		assertTrue(config.contains("Prefix: '&1P '") && config.contains("Metrics: true") && !config.contains("Old"));
		assertEquals(List.of("Metrics stand-in: no statistics are sent."), logged);
		// "&1P " is expected to be translated to "§1P ", showing that the reload used the kept
		// prefix.
		assertTrue(reload("").contains("[Admin] §1P §aReload finished!"));
	}
	
	@Test
	public void ruleBlocksItsReasonsForHoldersOfItsPermission() throws Exception {
		run("join Steve", "perm Steve noregen.hardcore", "join Alex");
		reload(rule("Hardcore", "all", "[SATIATED, MAGIC]"));
		assertEquals("cancelled allowed", regen("MAGIC", "Steve", "Alex"));
		// EATING is not in the rule's blockedTypes, so Steve is expected to be allowed.
		assertEquals("allowed", regen("EATING", "Steve"));
	}
	
	@Test
	public void saturationFixRaisesSaturationOrCancelsTheNextFoodChange() throws Exception {
		run("join Steve", "perm Steve noregen.hardcore", "saturation Steve 4");
		// Turns on every "enable: false" in the file, which this test expects to switch on the
		// saturation fix.
		reload(rule("Hardcore", "all", "all"), "enable: false", "enable: true");
		// Starting from saturation 4, the first SATIATED regain is expected to leave 5.0, MAGIC to
		// leave it there, and only the first of two food changes to be cancelled.
		assertEquals("cancelled, saturation 5.0\ncancelled, saturation 5.0\ncancelled\nallowed\n", run("regen Steve SATIATED", "regen Steve MAGIC", "food Steve", "food Steve"));
	}
	
	@Test
	public void joinCachesThePermissionsAndQuitDropsThem() throws Exception {
		reload(rule("Hardcore", "all", "all"));
		// The permission is granted after the join, so the join did not see it and MAGIC is
		// expected to be allowed.
		run("join Steve", "perm Steve noregen.hardcore");
		assertEquals("allowed", regen("MAGIC", "Steve"));
		// Quitting and joining again is expected to cache the permission Steve now holds.
		run("quit Steve", "join Steve");
		assertEquals("cancelled", regen("MAGIC", "Steve"));
		Player steve = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals("Steve")).findFirst().get();
		run("quit Steve");
		out.reset();
		// These events are called directly on a player who has quit, with no tick in between; they
		// are expected to print nothing, and the tick run afterwards to print nothing as well.
		server.callEvent(new PlayerJoinEvent(steve));
		server.callEvent(new EntityRegainHealthEvent(steve, RegainReason.MAGIC));
		server.callEvent(new PlayerQuitEvent(steve));
		assertEquals("", out.toString() + run("tick"));
		// After the quit event the cached permissions are expected to be gone.
		assertTrue(NoRegen.getRegenManager().getPlayerPermissions(steve).isEmpty());
	}
	
	@Test
	public void refreshTaskCachesOnlinePlayersEveryInterval() throws Exception {
		reload(rule("Hardcore", "all", "[MAGIC]") + rule("Other", "all", "[EATING]"));
		// The expected verdicts mean the refresh ran within these 20 ticks, did not run again in
		// the next 500, and did run within the 200 after that, counting the tick that each console
		// line adds.
		run("join Steve", "perm Steve noregen.hardcore", "tick 20");
		assertEquals("cancelled", regen("MAGIC", "Steve"));
		run("perm Steve noregen.other", "tick 500");
		assertEquals("allowed", regen("EATING", "Steve"));
		run("tick 200");
		assertEquals("cancelled", regen("EATING", "Steve"));
	}
	
	@Test
	public void reloadNeedsItsPermissionAndAPlayer() throws Exception {
		assertTrue(reload("").contains("[Admin] §7[§cNoRegen§7] §aReload finished!"));
		// Steve lacks the reload permission. The console is not a Player, so the usage is printed.
		// "foo" is not "reload", so Admin gets the usage too.
		assertEquals("[Steve] §7[§cNoRegen§7] §cYou do not have permission to do that.\n/noregen reload\n[Admin] /noregen reload\n", run("join Steve", "cmd Steve noregen reload", "noregen reload", "cmd Admin noregen foo"));
	}
	
	@Test
	public void stopClearsRulesAndPlayers() throws Exception {
		run("join Steve", "perm Steve noregen.hardcore", "saturation Steve 0");
		reload(rule("Hardcore", "all", "all"), "enable: false", "enable: true");
		// With the fix on, a regain at saturation 0 is expected to fill no_food_loose before stop,
		// so the emptiness check below is not vacuous.
		run("regen Steve MAGIC", "stop");
		assertTrue(NoRegen.getRegenManager().getRegainsFromPerm("noregen.hardcore").isEmpty() && NoRegen.getRegenManager().no_food_loose.isEmpty());
		// Stop does not mark players offline, so Steve and Admin are both checked.
		for (Player player : Bukkit.getOnlinePlayers()) {
			assertTrue(NoRegen.getRegenManager().getPlayerPermissions(player).isEmpty());
		}
	}
	
	@Test
	public void blockedWorldsAllListOrAnotherString() throws Exception {
		run("join A world_the_end", "perm A noregen.all", "join N world_nether", "perm N noregen.list", "join W", "perm W noregen.list", "join O", "perm O noregen.other");
		// "none" is neither "all" nor a list, so the Other rule is expected to match no world.
		reload(rule("All", "all", "all") + rule("List", "[world_nether]", "all") + rule("Other", "none", "all"));
		// A is in a world covered by "all" and N in the listed world; W stands in the default
		// world, which is not listed.
		assertEquals("cancelled cancelled allowed allowed", regen("MAGIC", "A", "N", "W", "O"));
	}
	
	@Test
	public void blockedTypesAllListOrAnotherString() throws Exception {
		run("join A", "perm A noregen.all", "join L", "perm L noregen.list", "join O", "perm O noregen.other");
		reload(rule("All", "all", "all") + rule("List", "all", "[MAGIC]") + rule("Other", "all", "none"));
		// CUSTOM is covered only by "all"; the list names just MAGIC.
		assertEquals("cancelled allowed", regen("CUSTOM", "A", "L"));
		assertEquals("cancelled allowed", regen("MAGIC", "L", "O"));
	}
	
	@Test
	public void worldAndReasonMayComeFromTwoRules() throws Exception {
		run("join B", "perm B noregen.worlds", "perm B noregen.types", "join W", "perm W noregen.worlds");
		reload(rule("Worlds", "all", "none") + rule("Types", "none", "all"));
		// B holds the world from one rule and the reason from the other, and is expected to be
		// cancelled; W only matches the world.
		assertEquals("cancelled allowed", regen("MAGIC", "B", "W"));
	}
	
	@Test
	public void bypassIsForNonOpsAndIgnoreOperatorForOps() throws Exception {
		run("join Steve", "perm Steve noregen.hardcore", "perm Steve noregen.bypass");
		reload(rule("Hardcore", "all", "all"));
		// An op holds every permission, bypass included, yet Admin is still expected to be
		// cancelled while IgnoreOperator is false.
		assertEquals("allowed cancelled", regen("MAGIC", "Steve", "Admin"));
		// An empty rules string only applies the replacement.
		reload("", "IgnoreOperator: false", "IgnoreOperator: true");
		assertEquals("allowed", regen("MAGIC", "Admin"));
	}
	
	@Test
	public void saturationFixBelowFourAndAtZero() throws Exception {
		run("join Steve", "perm Steve noregen.hardcore", "saturation Steve 2");
		reload(rule("Hardcore", "all", "all"));
		// With the fix off, SATIATED is still cancelled but saturation stays 2.0 and food changes
		// are allowed.
		assertEquals("cancelled, saturation 2.0\nallowed\n", run("regen Steve SATIATED", "food Steve"));
		reload("", "enable: false", "enable: true");
		// With the fix on, 2.0 is expected to become 2.1; at 0 saturation stays 0.0 and the next
		// food change is cancelled.
		assertEquals("cancelled, saturation 2.1\ncancelled, saturation 0.0\ncancelled\n", run("regen Steve SATIATED", "saturation Steve 0", "regen Steve SATIATED", "food Steve"));
	}
	
	@Test
	public void otherEntitiesAreLeftAlone() throws Exception {
		reload(rule("Hardcore", "all", "all"), "enable: false", "enable: true");
		// An anonymous Entity and HumanEntity are not players; called directly, they are expected
		// to print nothing and not be cancelled.
		EntityRegainHealthEvent regen = new EntityRegainHealthEvent(new Entity() {}, RegainReason.MAGIC);
		FoodLevelChangeEvent food = new FoodLevelChangeEvent(new HumanEntity() {});
		out.reset();
		server.callEvent(regen);
		server.callEvent(food);
		assertEquals("", out.toString());
		assertFalse(regen.isCancelled() || food.isCancelled());
	}
	
	@Test
	public void reloadLeavesOneRefreshTaskAndNoneWhenTurnedOff() throws Exception {
		// The refresh task started by enable.
		BukkitTask first = NoRegen.getTaskManager().cacheRunnable;
		reload(rule("Hardcore", "all", "all"), "async: true", "async: false");
		// Reloading is expected to cancel the previous refresh task; a new one must still cache
		// Steve within 20 ticks.
		assertTrue(first.isCancelled());
		run("join Steve", "perm Steve noregen.hardcore", "tick 20");
		assertEquals("cancelled", regen("MAGIC", "Steve"));
		reload("", "refreshTask: true", "refreshTask: false");
		run("join Alex", "perm Alex noregen.hardcore", "tick 700");
		// With refreshTask off, Alex's permission, granted after his join, is expected never to be
		// cached.
		assertEquals("allowed", regen("MAGIC", "Alex"));
	}
}
