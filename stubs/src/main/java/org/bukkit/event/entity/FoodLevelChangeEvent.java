// Stand-in for Bukkit's FoodLevelChangeEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event {
	
	private final HumanEntity entity;
	private boolean cancelled;
	
	/**
	 * Takes no food level, unlike Bukkit's, so there is no getFoodLevel.
	 */
	public FoodLevelChangeEvent(HumanEntity entity) {
		this.entity = entity;
	}
	
	public HumanEntity getEntity() {
		return entity;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
