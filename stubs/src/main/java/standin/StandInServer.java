// Stand-in for a Bukkit server, the host program: loads plugin jars, runs their tasks, events and
// commands, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * An exception thrown by a handler, a task or a command is printed and the server goes on. A
 * player's permissions and op status are kept by name across quit and join.
 */
public class StandInServer implements Server, PluginManager {
	
	private final PrintStream out;
	private final List<World> worlds = List.of(() -> "world", () -> "world_nether", () -> "world_the_end");
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}
		
		public boolean hasPermission(String name) {
			return true;
		}
		
		public void sendMessage(String message) {
			out.println(message);
		}
	};
	
	public StandInServer(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}
	
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(System.out);
		for (String jar : args) {
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, StandInServer.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.console(line);
		}
		server.console("stop");
	}
	
	/**
	 * Creates the main class that plugin.yml names, enables it and ticks once.
	 */
	public void load(ClassLoader loader) throws ReflectiveOperationException {
		String main = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)).getString("main");
		JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
		plugins.add(plugin);
		plugin.onEnable();
		tick();
	}
	
	/**
	 * Runs one console line, then ticks once (or N times for "tick N").
	 */
	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		int ticks = 1;
		try {
			switch (words[0]) {
			case "join" -> {
				StandInPlayer player = players.computeIfAbsent(words[1], StandInPlayer::new);
				String world = words.length > 2 ? words[2] : "world";
				player.world = worlds.stream().filter(w -> w.getName().equals(world)).findFirst().orElseThrow(() -> new IllegalArgumentException("No world " + world));
				player.online = true;
				callEvent(new PlayerJoinEvent(player));
			}
			case "quit" -> {
				callEvent(new PlayerQuitEvent(player(words[1])));
				player(words[1]).online = false;
			}
			case "op" -> player(words[1]).op = true;
			case "perm" -> player(words[1]).permissions.add(words[2].toLowerCase());
			case "saturation" -> player(words[1]).saturation = Float.parseFloat(words[2]);
			case "regen" -> {
				EntityRegainHealthEvent event = new EntityRegainHealthEvent(player(words[1]), RegainReason.valueOf(words[2]));
				callEvent(event);
				out.println((event.isCancelled() ? "cancelled" : "allowed") + ", saturation " + player(words[1]).saturation);
			}
			case "food" -> {
				FoodLevelChangeEvent event = new FoodLevelChangeEvent(player(words[1]));
				callEvent(event);
				out.println(event.isCancelled() ? "cancelled" : "allowed");
			}
			case "cmd" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
			case "tick" -> ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
			// Unlike a Bukkit shutdown, stop leaves every handler registered and every plugin in
			// the list, so later events still reach the disabled plugin.
			case "stop" -> {
				ticks = 0;
				plugins.forEach(JavaPlugin::onDisable);
				tasks.forEach(Task::cancel);
			}
			default -> command(console, words);
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
		for (int i = 0; i < ticks; i++) {
			tick();
		}
	}
	
	private void command(CommandSender sender, String[] words) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
	}
	
	public void callEvent(Event event) {
		// Handlers run in the order they were registered, while Bukkit orders them by priority
		// first.
		for (Handler handler : handlers) {
			if (!handler.method.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (ReflectiveOperationException e) {
				(e.getCause() == null ? e : e.getCause()).printStackTrace(out);
			}
		}
	}
	
	private void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.cancelled || task.nextTick > currentTick)
				continue;
			if (task.period > 0)
				task.nextTick += task.period;
			else
				task.cancel();
			try {
				task.runnable.run();
			} catch (Exception e) {
				e.printStackTrace(out);
			}
		}
		tasks.removeIf(task -> task.cancelled);
	}
	
	public BukkitTask schedule(Runnable runnable, long delay, long period) {
		Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}
	
	private StandInPlayer player(String name) {
		return Objects.requireNonNull(players.get(name), "No player " + name);
	}
	
	@Override
	public PluginManager getPluginManager() {
		return this;
	}
	
	@Override
	public List<World> getWorlds() {
		return worlds;
	}
	
	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		// Builds a new list on each call, while Bukkit returns a view that follows later joins and
		// quits.
		return players.values().stream().filter(p -> p.online).toList();
	}
	
	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods, inherited ones included, are scanned, so a non-public @EventHandler
		// method is never called here; Bukkit also registers declared non-public ones.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.add(new Handler(listener, method));
		}
	}
	
	private record Handler(Listener listener, Method method) {
	}
	
	private static class Task implements BukkitTask {
		
		private final Runnable runnable;
		private final long period;
		private long nextTick;
		private boolean cancelled;
		
		private Task(Runnable runnable, long nextTick, long period) {
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
		
		@Override
		public boolean isCancelled() {
			return cancelled;
		}
		
		@Override
		public void cancel() {
			cancelled = true;
		}
	}
	
	/**
	 * A new player has saturation 5; an op holds every permission.
	 */
	private class StandInPlayer implements Player {
		
		private final String name;
		private final List<String> permissions = new ArrayList<>();
		private World world;
		private float saturation = 5;
		private boolean op;
		private boolean online;
		
		private StandInPlayer(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean hasPermission(String permission) {
			// An op holds every permission here; in Bukkit an op lacks permissions whose declared
			// default is false or not op.
			return op || permissions.contains(permission.toLowerCase());
		}
		
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}
		
		public boolean isOp() {
			return op;
		}
		
		public boolean isOnline() {
			return online;
		}
		
		public World getWorld() {
			return world;
		}
		
		public float getSaturation() {
			return saturation;
		}
		
		public void setSaturation(float value) {
			saturation = value;
		}
	}
}
