package me.Nick.NoRegen.Listeners;

import me.Nick.NoRegen.NoRegen;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class OtherListeners implements Listener {
	
	@EventHandler
	public void joinEvent(PlayerJoinEvent e) {
		// The cache entry is built on an async task, so right after join the player has no entry
		// yet; one who quit before it runs gets none.
		new BukkitRunnable() {

			@Override
			public void run() {
				if (e.getPlayer().isOnline())
					NoRegen.getRegenManager().loadPlayer(e.getPlayer());
				
			}
			
		}.runTaskAsynchronously(NoRegen.getInstance());
	}
	
	@EventHandler
	public void quitEvent(PlayerQuitEvent e) {
		NoRegen.getRegenManager().removePlayer(e.getPlayer());
		NoRegen.getRegenManager().no_food_loose.remove(e.getPlayer());
	}
	
	@EventHandler
	public void foodLevelChange(FoodLevelChangeEvent e) {
		if (!(e.getEntity() instanceof Player))
			return;
		
		Player p = (Player) e.getEntity();
		
		if (NoRegen.getRegenManager().no_food_loose.contains(p)) {
			e.setCancelled(true);
			NoRegen.getRegenManager().no_food_loose.remove(p);
		}
	}

}
