/*
 * Keeps players on the proxy when a backend server kicks them, by moving them to a configured
 * fallback server instead. At enable, the config file is created if absent, and cacheNames parses
 * it into three maps that share one integer index, so entry i in each map forms one rule.
 * onServerKick checks those rules in index order. On the first rule whose text occurs in the kick
 * reason, it messages the player, sets the fallback server and cancels the kick. The reload
 * command calls cacheNames again, which replaces the maps.
 */
package com.priverix.BungeeKickStop;

import net.md_5.bungee.event.EventHandler;

import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public class BungeeKickStop extends Plugin implements Listener {
	//configured entries: fallback server, kick reason text to match, message to the player
	static HashMap<Integer, String> kickStopServer = new HashMap<Integer, String>();
	static HashMap<Integer, String> kickStopString = new HashMap<Integer, String>();
	static HashMap<Integer, String> kickStopMessage = new HashMap<Integer, String>();
	
	//reads config.txt (server!!!kick text[!!!message] per line) and swaps in the new maps
	public static void cacheNames() {
		String[] contents = ConfigFile.getContents("config");
		HashMap<Integer, String> newKickStopServer = new HashMap<Integer, String>();
		HashMap<Integer, String> newKickStopString = new HashMap<Integer, String>();
		HashMap<Integer, String> newKickStopMessage = new HashMap<Integer, String>();
		int i = 0;
		for (String ln: contents) {
			String[] spl = ln.split("!!!");
			// Lines with no separator or more than three parts are skipped, and i advances only on
			// kept lines, so keys run 0..n-1 without gaps; e.g. lines "a!!!b", "junk",
			// "c!!!d!!!&aHi" give keys 0 and 1.
			if (spl.length == 2) {
				newKickStopServer.put(i, spl[0]);
				newKickStopString.put(i, spl[1]);
				newKickStopMessage.put(i, colorize("&r[&cBungeeKickStop&f] &eYou have been moved to the server &b" + spl[0]));
				i = i + 1;	
			} else if (spl.length == 3) {
				newKickStopServer.put(i, spl[0]);
				newKickStopString.put(i, spl[1]);
				newKickStopMessage.put(i, colorize(spl[2]));
				i = i + 1;
			}
		}
		// The maps are built aside and then assigned, so a reload drops old rules rather than
		// merging with them.
		kickStopString = newKickStopString;
		kickStopServer = newKickStopServer;
		kickStopMessage = newKickStopMessage;
	}
	
	public static String colorize(String ln) {
		// Each &-code becomes its ChatColor string, e.g. "&cHi" becomes RED followed by "Hi"; no
		// pattern has regex metacharacters, so replaceAll acts as a plain replacement.
		ln = ln.replaceAll("&0", "" + ChatColor.BLACK);
        ln = ln.replaceAll("&1", "" + ChatColor.DARK_BLUE);
        ln = ln.replaceAll("&2", "" + ChatColor.DARK_GREEN);
        ln = ln.replaceAll("&3", "" + ChatColor.DARK_AQUA);
        ln = ln.replaceAll("&4", "" + ChatColor.DARK_RED);
        ln = ln.replaceAll("&5", "" + ChatColor.DARK_PURPLE);
        ln = ln.replaceAll("&6", "" + ChatColor.GOLD);
        ln = ln.replaceAll("&7", "" + ChatColor.GRAY);
        ln = ln.replaceAll("&8", "" + ChatColor.DARK_GRAY);
        ln = ln.replaceAll("&9", "" + ChatColor.BLUE);
        ln = ln.replaceAll("&a", "" + ChatColor.GREEN);
        ln = ln.replaceAll("&b", "" + ChatColor.AQUA);
        ln = ln.replaceAll("&c", "" + ChatColor.RED);
        ln = ln.replaceAll("&d", "" + ChatColor.LIGHT_PURPLE);
        ln = ln.replaceAll("&e", "" + ChatColor.YELLOW);
        ln = ln.replaceAll("&f", "" + ChatColor.WHITE);
        ln = ln.replaceAll("&k", "" + ChatColor.MAGIC);
        ln = ln.replaceAll("&l", "" + ChatColor.BOLD);
        ln = ln.replaceAll("&n", "" + ChatColor.UNDERLINE);
        ln = ln.replaceAll("&m", "" + ChatColor.STRIKETHROUGH);
        ln = ln.replaceAll("&r", "" + ChatColor.RESET);
        return ln;
	}
	
	public void onEnable() {
		// The file must exist before cacheNames reads it through getContents.
		ConfigFile.createFile("config.txt");
		cacheNames();
		//register command
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new CommandReload("bksreload"));
		//register event
		ProxyServer.getInstance().getPluginManager().registerListener(this, this);
		System.out.println("Enabled BungeeKickStop");
	}
	
	@EventHandler
	public void onServerKick(ServerKickEvent event) {
		System.out.println("Kick Event");
		//find out if the kick string was in the kick reason
		for (int i = 0; i < kickStopServer.size(); i++) {
			String server = (String) kickStopServer.values().toArray()[i];
			String string = (String) kickStopString.values().toArray()[i];
			String message = (String) kickStopMessage.values().toArray()[i];
			System.out.println("Kick Event " + i + " " + server + " " + string + " " + message);
			// Case-sensitive substring test; the return makes the first matching rule win.
			if (event.getKickReason().indexOf(string) > -1) {
				//if it was, first send the message
				event.getPlayer().sendMessage(message);
				//next find the reserve server
				event.setCancelServer(ProxyServer.getInstance().getServerInfo(server));
				//prevents the player from being kicked
				event.setCancelled(true);
				return;
			}
		}
	}
}
