/*
 * Cancels health regain for players whose cached rules block it; with saturationFix on, it also
 * adjusts saturation or food so that blocked regen is offset.
 */
package me.Nick.NoRegen.Listeners;

import me.Nick.NoRegen.NoRegen;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;

public class RegainListener  implements Listener{
	
	public static boolean saturationFix = false;

	@EventHandler
	public void healthRegen(EntityRegainHealthEvent e) {
		if (!(e.getEntity() instanceof Player))
			return;
		
		Player p = (Player) e.getEntity();
		
		boolean can_regen = NoRegen.getRegenManager().canRegenerate(p, e.getRegainReason());
		
		if (!can_regen)
		{
			e.setCancelled(true);
			
			// For SATIATED regen, saturation is raised (by 1 at 4 or more, by 0.1 between 0 and 4)
			// and the method returns; otherwise the player is flagged so their next food change is
			// cancelled.
			if (saturationFix)
			{
				if (e.getRegainReason() == RegainReason.SATIATED)
				{
					if (p.getSaturation() >= 4)
					{
						p.setSaturation(p.getSaturation() + 1);
						return;
					} else if (p.getSaturation() > 0 && p.getSaturation() < 4)
					{
						p.setSaturation(p.getSaturation() + 0.1f);
						return;
					}
				}
	
				if (!NoRegen.getRegenManager().no_food_loose.contains(p))
					NoRegen.getRegenManager().no_food_loose.add(p);
			}
		}
	}
}
