// Stand-in for Bukkit's PluginCommand: a command from plugin.yml and its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
	
	private final String usageMessage;
	private CommandExecutor executor;
	
	public PluginCommand(String usage) {
		usageMessage = usage;
	}
	
	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
	
	/**
	 * A false answer from the executor sends the usage, with <command> replaced by the label.
	 */
	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (!executor.onCommand(sender, this, commandLabel, args))
			sender.sendMessage(usageMessage.replace("<command>", commandLabel));
		return true;
	}
}
