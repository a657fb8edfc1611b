/*
 * Loads regen rules from the plugin config into two maps, both keyed by the lowercased permission
 * of each rule: one holds blocked regain reasons and the other blocked world names. It then
 * caches, for each online player, which of those permissions they hold. canRegenerate answers only
 * from that cache, so loadStartup must fill the maps before loadPlayer runs, and loadPlayer must
 * run again when a player's permissions change. clearAll empties every map and the no_food_loose
 * list.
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

	private HashMap<String, ArrayList<RegainReason>> regain_permission_types = new HashMap<String, ArrayList<RegainReason>>();
	private HashMap<String, ArrayList<String>> regain_permission_worlds = new HashMap<String, ArrayList<String>>();
	/**
	 * A player not yet added by loadPlayer holds no rule permission in the block checks.
	 */
	private ConcurrentHashMap<Player, ArrayList<String>> cached_permissions = new ConcurrentHashMap<Player, ArrayList<String>>();
	
	private boolean ignoreOP = false;
	
	/**
	 * The argument is lowercased to match the stored keys, and a fresh empty list comes back when
	 * no rule uses the permission, so callers never get null.
	 */
	public ArrayList<RegainReason> getRegainsFromPerm(String permission){
		return regain_permission_types.containsKey(permission.toLowerCase()) ? regain_permission_types.get(permission.toLowerCase()) : new ArrayList<RegainReason>();
	}
	
	public ArrayList<String> getWorldsFromPerm(String permissions){
		return regain_permission_worlds.containsKey(permissions.toLowerCase()) ? regain_permission_worlds.get(permissions.toLowerCase()) : new ArrayList<String>();
	}
	
	public boolean ignoreOperator(){
		return ignoreOP;
	}
	
	public ArrayList<String> getPlayerPermissions(Player p){
		return cached_permissions.getOrDefault(p, new ArrayList<String>());
	}
	
	/**
	 * Returns true as soon as any cached permission lists the name of the player's current world.
	 * The name comparison is case-sensitive.
	 */
	public boolean isInBlockedWorld(Player p){
		
		for(String perms : getPlayerPermissions(p)){
			
			if(regain_permission_worlds.containsKey(perms.toLowerCase())){
				
				if(getWorldsFromPerm(perms).contains(p.getWorld().getName())){
					
					return true;
					
				}

			}

		}
		
		return false;
		
	}
	
	public boolean isRegainTypeBlocked(Player p, RegainReason reason){
		
		for(String perms : getPlayerPermissions(p)){
			
			if(regain_permission_types.containsKey(perms.toLowerCase())){
				
				if(getRegainsFromPerm(perms).contains(reason)){
					
					return true;
					
				}

			}

		}
		
		return false;
		
	}
	
	/**
	 * Operators pass only when IgnoreOperator is on, and the bypass permission is checked only for
	 * non-operators, so with IgnoreOperator off an operator falls through to the rule checks. To
	 * block, some cached permission must list the world and some cached permission must list the
	 * reason, and these need not be the same rule. For example, holding rule A, which blocks world
	 * w, and rule B, which blocks SATIATED, blocks SATIATED in w.
	 */
	public boolean canRegenerate(Player p, RegainReason reason){
		
		if((ignoreOperator() && p.isOp()) || (!p.isOp() && p.hasPermission("noregen.bypass"))){
			
			return true;
			
		}else if(isInBlockedWorld(p) && isRegainTypeBlocked(p, reason)){
			
			return false;
			
		}
		
		return true;
		
	}
	
	public ArrayList<Player> no_food_loose = new ArrayList<Player>();
	
	public void loadStartup(){
		
		FileConfiguration conf = NoRegen.getInstance().getConfig();
		
		ignoreOP = conf.getBoolean("IgnoreOperator");
		
		if(conf.get("RegenRules") != null){
		
			for(String rules : conf.getConfigurationSection("RegenRules").getKeys(false)){
				
				// The entry named defaultRule is never turned into a rule.
				if(rules.equals("defaultRule")){
					continue;
				}
				
				String perm = conf.getString("RegenRules." + rules + ".permission");
				
				ArrayList<String> blocked_worlds = new ArrayList<String>();
				ArrayList<RegainReason> blocked_reasons = new ArrayList<RegainReason>();
				
				if(conf.get("RegenRules." + rules + ".blockedWorlds") != null){
					// A single string counts only when it is all, which takes the worlds loaded at
					// this moment. Any other single string leaves the list empty, so the rule then
					// blocks in no world.
					if(conf.isString("RegenRules." + rules + ".blockedWorlds")){
						if(conf.getString("RegenRules." + rules + ".blockedWorlds").equalsIgnoreCase("all")){
							for(World w : Bukkit.getWorlds()){
								blocked_worlds.add(w.getName());
							}
						}
					}else{
						blocked_worlds = (ArrayList<String>) conf.getStringList("RegenRules." + rules + ".blockedWorlds");
					}
				}
				
				if(!conf.isString("RegenRules." + rules + ".blockedTypes")){
				
					for(String reasons_string : conf.getStringList("RegenRules." + rules + ".blockedTypes")){
						// Names must match RegainReason constants exactly, since valueOf throws
						// IllegalArgumentException on an unknown name and stops the rest of
						// loading.
						blocked_reasons.add(RegainReason.valueOf(reasons_string));
					}
				
				}else{
					if(conf.getString("RegenRules." + rules + ".blockedTypes").equalsIgnoreCase("all")){
						for(RegainReason rs : RegainReason.values()){
							blocked_reasons.add(rs);
						}
					}
				}
				
				// A permission used by two rules keeps only the lists of the rule read last.
				regain_permission_types.put(perm.toLowerCase(), blocked_reasons);
				regain_permission_worlds.put(perm.toLowerCase(), blocked_worlds);
				
			}
			
		}
		
		// This runs after the maps are filled because loadPlayer only tests permissions that are
		// already rule keys.
		for(Player p : Bukkit.getOnlinePlayers()){
			
			loadPlayer(p);
			
		}
		
		NoRegen.getInstance().Prefix = ChatColor.translateAlternateColorCodes('&', NoRegen.getInstance().getConfig().getString("Messages.Prefix"));
		
		RegainListener.saturationFix = conf.getBoolean("SaturationFix.enable");
		
	}
	
	public void loadPlayer(Player p){
		
		ArrayList<String> perms = new ArrayList<String>();
		
		for(String permissions : regain_permission_types.keySet()){
			// Tests the lowercased key, the form stored at startup, so a player's cached entries
			// always match map keys.
			if(p.hasPermission(permissions)){
				perms.add(permissions);
			}
		}
		
		cached_permissions.put(p, perms);
	}
	
	public void removePlayer(Player p){
		cached_permissions.remove(p);
	}
	
	public void clearAll(){
		regain_permission_types.clear();
		regain_permission_worlds.clear();
		cached_permissions.clear();
		no_food_loose.clear();
	}
	
}
