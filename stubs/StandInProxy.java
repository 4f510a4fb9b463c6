// Stand-in for the BungeeCord proxy, which no registry serves. It plays the proxy's part for the
// plugin and no more: it loads the jars in ./plugins with BungeeCord's own PluginManager, knows the
// backend servers named in its arguments, and reads console lines from standard input:
//   kick <player> <reason...>     the first server kicks the player (a ServerKickEvent)
//   grant <player> <permission>   gives a player a permission (the proxy config's groups)
//   <player> /<command> [args...] the player types a command in chat
//   anything else                 a console command, which holds every permission
// What is sent to a player or to the console is printed with whom it went to.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
	private final Logger logger = Logger.getLogger("Proxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private final Map<String, Set<String>> permissions = new HashMap<>();
	private final CommandSender console = stub(CommandSender.class, "CONSOLE");

	public static void main(String[] args) throws Exception {
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		for (String name : args) {
			proxy.servers.put(name, proxy.stub(ServerInfo.class, name));
		}
		proxy.pluginManager.detectPlugins(new File("plugins"));
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			proxy.console(line.trim());
		}
	}

	private void console(String line) {
		String[] words = line.split(" ", 3);
		if (words.length == 3 && words[0].equals("kick")) {
			ServerKickEvent event = pluginManager.callEvent(new ServerKickEvent(stub(ProxiedPlayer.class, words[1]),
					servers.values().iterator().next(), TextComponent.fromLegacy(words[2]), null, ServerKickEvent.State.CONNECTED));
			System.out.println(words[1] + (event.isCancelled() && event.getCancelServer() != null
					? " moved to " + event.getCancelServer().getName() : " disconnected: " + words[2]));
		} else if (words.length == 3 && words[0].equals("grant")) {
			permissions.computeIfAbsent(words[1], name -> new HashSet<>()).add(words[2]);
		} else if (words.length > 1 && words[1].startsWith("/")) {
			dispatch(stub(ProxiedPlayer.class, words[0]), line.substring(words[0].length() + 2));
		} else {
			dispatch(console, line);
		}
	}

	private void dispatch(CommandSender sender, String command) {
		if (!pluginManager.dispatchCommand(sender, command)) {
			System.out.println("Unknown command");
		}
	}

	// Players, the console, servers and the proxy's config answer only the members that are called.
	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type, String name) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> switch (method.getName()) {
			case "getName", "toString" -> name;
			case "hasPermission" -> type == CommandSender.class || permissions.getOrDefault(name, Set.of()).contains(args[0]);
			case "sendMessage" -> {
				System.out.println("[to " + name + "] " + args[0]);
				yield null;
			}
			case "isLogCommands" -> false;
			default -> throw new UnsupportedOperationException(method.getName());
		});
	}

	private static <T> T unsupported() {
		throw new UnsupportedOperationException();
	}

	public Logger getLogger() { return logger; }
	public PluginManager getPluginManager() { return pluginManager; }
	public ServerInfo getServerInfo(String name) { return servers.get(name); }
	public Collection<String> getDisabledCommands() { return Set.of(); }
	public ProxyConfig getConfig() { return stub(ProxyConfig.class, "config"); }

	public String getName() { return unsupported(); }
	public String getVersion() { return unsupported(); }
	public String getTranslation(String name, Object... args) { return unsupported(); }
	public Collection<ProxiedPlayer> getPlayers() { return unsupported(); }
	public ProxiedPlayer getPlayer(String name) { return unsupported(); }
	public ProxiedPlayer getPlayer(UUID uuid) { return unsupported(); }
	public Map<String, ServerInfo> getServers() { return unsupported(); }
	public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }
	public ReconnectHandler getReconnectHandler() { return unsupported(); }
	public void setReconnectHandler(ReconnectHandler handler) { unsupported(); }
	public void stop() { unsupported(); }
	public void stop(String reason) { unsupported(); }
	public void registerChannel(String channel) { unsupported(); }
	public void unregisterChannel(String channel) { unsupported(); }
	public Collection<String> getChannels() { return unsupported(); }
	public String getGameVersion() { return unsupported(); }
	public int getProtocolVersion() { return unsupported(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }
	public CommandSender getConsole() { return unsupported(); }
	public File getPluginsFolder() { return unsupported(); }
	public TaskScheduler getScheduler() { return unsupported(); }
	public int getOnlineCount() { return unsupported(); }
	public void broadcast(String message) { unsupported(); }
	public void broadcast(BaseComponent... message) { unsupported(); }
	public void broadcast(BaseComponent message) { unsupported(); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return unsupported(); }
	public Title createTitle() { return unsupported(); }
	public Unsafe unsafe() { return unsupported(); }
}
