package me.Nick.NoRegen.Commands;

import me.Nick.NoRegen.Commands.Methodes.ReloadCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NoRegenCommands implements CommandExecutor {
	
	/**
	 * A player's "/noregen reload" reloads the plugin; anything else returns false, so the usage
	 * from plugin.yml is shown.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if ((sender instanceof Player) && (args.length == 1) && (args[0].equalsIgnoreCase("reload"))) {
			ReloadCommand.reloadPlugin((Player) sender);
			return true;
		}
		return false;
	}
}
