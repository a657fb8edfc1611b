// Stand-in for Bukkit's EntityRegainHealthEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityRegainHealthEvent extends Event {
	
	private final Entity entity;
	private final RegainReason regainReason;
	private boolean cancelled;
	
	/**
	 * Takes no amount, unlike Bukkit's constructor, so there is no getAmount.
	 */
	public EntityRegainHealthEvent(Entity entity, RegainReason regainReason) {
		this.entity = entity;
		this.regainReason = regainReason;
	}
	
	public Entity getEntity() {
		return entity;
	}
	
	public RegainReason getRegainReason() {
		return regainReason;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
	
	public enum RegainReason {
		REGEN, SATIATED, EATING, ENDER_CRYSTAL, MAGIC, MAGIC_REGEN, WITHER_SPAWN, WITHER, CUSTOM
	}
}
