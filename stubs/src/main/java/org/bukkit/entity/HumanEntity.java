// Stand-in for Bukkit's HumanEntity, the type FoodLevelChangeEvent.getEntity returns.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
