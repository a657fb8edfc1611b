/*
 * Extends NoRegenTest, so JUnit runs every inherited test here with the same setup, plus two tests
 * of config handling across restarts.
 */
package me.Nick.NoRegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Part 001's tests, run against part 002's NoRegen and RegenManager, and what only part 002 does.
 */
public class NoRegen002Test extends NoRegenTest {
	
	@Test
	public void startKeepsAndLoadsTheRegenRules() throws Exception {
		reload(rule("Hardcore", "all", "all"));
		// The rule written before stop is expected to survive the restart's config update and load
		// again.
		run("stop");
		enable();
		assertTrue(Files.readString(CONFIG).contains("permission: NoRegen.Hardcore"));
		run("join Steve", "perm Steve noregen.hardcore", "tick 20");
		assertEquals("cancelled", regen("MAGIC", "Steve"));
	}
	
	@Test
	public void reloadWithoutRegenRules() throws Exception {
		assertTrue(reload("", "RegenRules:", "OtherRules:").contains("Reload finished!"));
	}
}
