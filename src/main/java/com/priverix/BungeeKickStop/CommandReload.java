package com.priverix.BungeeKickStop;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

//this command is hardcoded to check for the file plugins/bungeekickstop/config.txt
public class CommandReload extends Command {
	/**
	 * The name is the command label. It is registered as "bksreload".
	 */
	public CommandReload(String name) {
        super(name);
	}
	/**
	 * This silences the warning for the deprecated sendMessage(String).
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void execute(CommandSender sender, String[] args) {
		// Senders without bks.reload get a denial, and nothing is reloaded.
		if (sender.hasPermission("bks.reload")) {
			//If the config is not found, give a message in chat and console
			if (ConfigFile.fileExists("config.txt")) {
				//re-cache
				BungeeKickStop.cacheNames();
				//ProxiedPlayer message
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "[BungeeKickStop] " + ChatColor.GREEN + "You have reloaded BungeeKickStop!");
				//console
				if (sender instanceof ProxiedPlayer) {
					System.out.println("[BungeeKickStop] has been Reloaded by Player: " + sender.getName() + "!");
				} else {
					System.out.println("[BungeeKickStop] has been Reloaded by console!");
				}
			} else {
				//ProxiedPlayer message
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "[BungeeKickStop] " + ChatColor.RED + "BungeeKickStop's config.txt was not found and is regenerating now!");
				//console
				System.out.println("[BungeeKickStop] The config.txt was not found! Regenerating it now!");
				// This only creates an empty file and does not re-cache. The current entries stay
				// until the next reload, which then loads none.
				ConfigFile.createFile("config.txt");
			}
		} else {
			//ProxiedPlayer message
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "[BungeeKickStop] " + ChatColor.RED + "You do not have permissions for this!");
			//console
			System.out.println("[BungeeKickStop] ProxiedPlayer: " + sender.getName() + " was denied access to /bksreload!");
		}
	}
}
