/*
 * Turns the RegenRules config section into per-permission lists of blocked worlds and regain
 * reasons, caches which of those permissions each online player holds, and decides whether a
 * regain may happen. loadStartup fills the rule maps before loading players, because loadPlayer
 * only tests permissions that already have a rule; clearAll runs before a reload so old rules are
 * dropped. no_food_loose is shared with the listeners as the players whose next food change is
 * cancelled.
 */
package me.Nick.NoRegen.Managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import me.Nick.NoRegen.Listeners.RegainListener;
import me.Nick.NoRegen.NoRegen;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;

public class RegenManager {
	
	/**
	 * Both maps are keyed by the rule permission in lower case; each loaded rule gets an entry in
	 * both, possibly an empty list.
	 */
	private HashMap<String, ArrayList<RegainReason>> regain_permission_types = new HashMap<>();
	private HashMap<String, ArrayList<String>> regain_permission_worlds = new HashMap<>();
	
	/**
	 * Player to the lower-case rule permissions they held at their last load; written from async
	 * tasks as well as the main thread.
	 */
	private ConcurrentHashMap<Player, ArrayList<String>> cached_permissions = new ConcurrentHashMap<>();
	
	private boolean ignoreOP = false;
	
	public ArrayList<Player> no_food_loose = new ArrayList<>();

	public ArrayList<RegainReason> getRegainsFromPerm(String permission) {
		return regain_permission_types.containsKey(permission.toLowerCase()) ?
				regain_permission_types.get(permission.toLowerCase()) : new ArrayList<>();
	}
	
	public ArrayList<String> getWorldsFromPerm(String perms) {
		return regain_permission_worlds.containsKey(perms.toLowerCase()) ?
				regain_permission_worlds.get(perms.toLowerCase()) : new ArrayList<>();
	}
	
	public boolean ignoreOperator() {
		return ignoreOP;
	}
	
	/**
	 * A player not cached yet, such as one whose join load has not run, holds no rule permission.
	 */
	public ArrayList<String> getPlayerPermissions(Player p) {
		return cached_permissions.getOrDefault(p, new ArrayList<>());
	}
	
	public boolean isInBlockedWorld(Player p) {
		for (String perms : getPlayerPermissions(p)) {
			if (regain_permission_worlds.containsKey(perms.toLowerCase())) {
				if (getWorldsFromPerm(perms).contains(p.getWorld().getName()))
						return true;
			}
		}
		return false;
	}
	
	public boolean isRegainTypeBlocked(Player p, RegainReason reason) {
		for (String perms : getPlayerPermissions(p)) {
			if (regain_permission_types.containsKey(perms.toLowerCase())) {
				if (getRegainsFromPerm(perms).contains(reason))
					return true;
			}
		}
		return false;
	}
	
	public boolean canRegenerate(Player p, RegainReason reason) {
		// Operators pass only when IgnoreOperator is set; otherwise the bypass permission is
		// checked just for non-operators, so operators fall through to the rules.
		if ((ignoreOperator()) && (p.isOp())) {
			return true;
		}

		if ((!p.isOp()) && (p.hasPermission("noregen.bypass"))) {
			return true;
		}

		// World and reason are checked separately over all held permissions, so with rule A
		// blocking world_nether and rule B blocking REGEN, a player holding both is blocked from
		// REGEN in world_nether.
		if ((isInBlockedWorld(p)) && (isRegainTypeBlocked(p, reason))) {
			return false;
		} else {
				return true;
		}

	}
	
	public void loadStartup() {
		FileConfiguration conf = NoRegen.getInstance().getConfig();

		ignoreOP = conf.getBoolean("IgnoreOperator");

		for (String rules : conf.getConfigurationSection("RegenRules").getKeys(false)) {
			if (rules.equals("defaultRule"))
				continue;
			
			String perm =conf.getString("RegenRules." + rules + ".permission");
			
			ArrayList<String> blocked_worlds = new ArrayList<>();
			ArrayList<RegainReason> blocked_reasons = new ArrayList<>();
			
			// blockedWorlds may be the string all, expanded to the worlds loaded right now, or a
			// list; any other string or a missing key leaves the list empty.
			if (conf.get("RegenRules." + rules + ".blockedWorlds") != null) {
				if (conf.isString("RegenRules." + rules + ".blockedWorlds")) {
					if (conf.getString("RegenRules." + rules + ".blockedWorlds").equalsIgnoreCase("all")) {
						for (World w : Bukkit.getWorlds()) {
							blocked_worlds.add(w.getName());
						}
					}
				} else {
					blocked_worlds =(ArrayList<String>) conf.getStringList("RegenRules." + rules + ".blockedWorlds");
				}
			}

			if (!conf.isString("RegenRules." + rules + ".blockedTypes")) {
				for (String reasons_string : conf.getStringList("RegenRules." + rules + ".blockedTypes")) {
					// valueOf needs the exact enum name, such as SATIATED; an unknown name throws
					// and stops loading.
					blocked_reasons.add(RegainReason.valueOf(reasons_string));
				}
			} else if (conf.getString("RegenRules." + rules + ".blockedTypes").equalsIgnoreCase("all")) {
				for(RegainReason rs : RegainReason.values())
					blocked_reasons.add(rs);
			}
			
			regain_permission_types.put(perm.toLowerCase(), blocked_reasons);
			regain_permission_worlds.put(perm.toLowerCase(), blocked_worlds);
		}
		
		for (Player p : Bukkit.getOnlinePlayers()) {
			loadPlayer(p);
		}

		NoRegen.getInstance().Prefix = ChatColor.translateAlternateColorCodes('&', NoRegen.getInstance().getConfig().getString("Messages.Prefix"));
		
		RegainListener.saturationFix = conf.getBoolean("SaturationFix.enable");
	}
	
	public void loadPlayer(Player p) {
		ArrayList<String> perms = new ArrayList<>();
		for (String permissions : regain_permission_types.keySet()) {
			if (p.hasPermission(permissions))
				perms.add(permissions);
		}
		// The new list replaces any earlier entry for this player.
		cached_permissions.put(p, perms);
	}
	
	public void removePlayer(Player p) {
		cached_permissions.remove(p);
	}
	
	public void clearAll() {
		regain_permission_types.clear();
		regain_permission_worlds.clear();
		cached_permissions.clear();
		no_food_loose.clear();
	}
}
