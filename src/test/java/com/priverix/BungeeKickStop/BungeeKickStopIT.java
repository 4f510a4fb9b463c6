/*
 * Integration tests that run the built plugin jar in a separate JVM playing the proxy, type lines
 * at its console and check what it printed. The tests share the process, its console writer and
 * its output reader, so start must run before type and stop in every test. The proxy answers the
 * extra line "sync" with "Unknown command", which marks where each batch's output ends.
 */
package com.priverix.BungeeKickStop;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts the stand-in proxy (stubs/StandInProxy.java) in a folder of its own, with the
 * built jar in its plugins folder, and types lines at its console.
 */
public class BungeeKickStopIT {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Process proxy;
	private Writer console;
	private BufferedReader printed;

	private Path config() {
		// The temporary folder is the proxy's working directory, so this is where the plugin keeps
		// its config.txt.
		return folder.getRoot().toPath().resolve("plugins/bungeekickstop/config.txt");
	}

	// A null config leaves config.txt missing. Returns what the proxy printed while starting.
	private String start(String config) throws IOException {
		Files.createDirectories(config().getParent());
		// The jar path is relative to the test JVM's working directory, so the jar must be built
		// there before these tests run.
		Files.copy(Paths.get("target/BungeeKickStop-1.0.jar"), config().getParent().resolveSibling("BungeeKickStop.jar"));
		if (config != null) {
			Files.writeString(config(), config);
		}
		// Reusing this JVM's java binary and classpath lets the child find StandInProxy and the
		// BungeeCord classes. The server arguments are kept in order, so "lobby" is the server
		// that does the kicking. Merging stderr into stdout lets tests see stack traces. UTF-8
		// keeps the § colour codes intact.
		proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp",
				System.getProperty("java.class.path"), "StandInProxy", "lobby", "fallback").directory(folder.getRoot()).redirectErrorStream(true).start();
		console = new OutputStreamWriter(proxy.getOutputStream());
		printed = new BufferedReader(new InputStreamReader(proxy.getInputStream(), StandardCharsets.UTF_8));
		// With no lines, only "sync" is sent, so this collects whatever the plugin printed while
		// enabling.
		return type();
	}

	// Types the lines, then an unknown command, and returns what was printed up to its answer.
	private String type(String... lines) throws IOException {
		for (String line : lines) {
			console.write(line + "\n");
		}
		// If a typed line is itself unknown, its "Unknown command" ends the read early and leaves
		// the rest of the output for the next call.
		console.write("sync\n");
		console.flush();
		StringBuilder out = new StringBuilder();
		// A null line means the process exited, which also ends the loop.
		for (String line; (line = printed.readLine()) != null && !line.equals("Unknown command");) {
			out.append(line).append('\n');
		}
		return out.toString();
	}

	@After
	public void stop() throws Exception {
		// Closing stdin makes the proxy's readLine return null so it exits. Without this, waitFor
		// would block.
		console.close();
		proxy.waitFor();
	}

	@Test
	public void enableCreatesConfigAndRegistersCommandAndListener() throws IOException {
		String started = start(null);
		assertTrue(started, started.contains("Enabled BungeeKickStop"));
		assertFalse(started, started.contains("Exception"));
		assertEquals("", Files.readString(config()));
		String out = type("bksreload", "kick bob Timed out");
		assertTrue(out, out.contains("[to CONSOLE] §d[BungeeKickStop] §aYou have reloaded BungeeKickStop!"));
		assertTrue(out, out.contains("Kick Event\n"));
	}

	@Test
	public void matchingKickMovesPlayerByFirstMatchingLine() throws IOException {
		// "You are banned" also matches the third line, but the first match, fallback, wins. The &
		// codes in the custom message come out as §.
		start("fallback!!!banned\nlobby!!!restart!!!&aBack to &blobby\nlobby!!!banned!!!second\n");
		String out = type("kick bob You are banned", "kick carol Server restarting");
		assertTrue(out, out.contains("[to bob] §r[§cBungeeKickStop§f] §eYou have been moved to the server §bfallback\nbob moved to fallback\n"));
		assertTrue(out, out.contains("[to carol] §aBack to §blobby\ncarol moved to lobby\n"));
	}

	@Test
	public void unmatchedKickDisconnectsAndMalformedLinesAreSkipped() throws IOException {
		// The line with no reason, the line with four parts and the blank line are all skipped, so
		// dave matches nothing.
		start("lobby\nlobby!!!Timed!!!x!!!y\n\nfallback!!!banned\n");
		String out = type("kick dave Timed out", "kick bob You are banned");
		assertTrue(out, out.contains("dave disconnected: Timed out"));
		assertFalse(out, out.contains("[to dave]"));
		assertTrue(out, out.contains("bob moved to fallback"));
	}

	@Test
	public void consoleReloadReplacesEntries() throws IOException {
		start("fallback!!!banned\n");
		Files.writeString(config(), "lobby!!!restart\n");
		String out = type("bksreload", "kick bob You are banned", "kick bob Server restarting");
		assertTrue(out, out.contains("has been Reloaded by console!"));
		assertTrue(out, out.contains("bob disconnected: You are banned"));
		assertTrue(out, out.contains("bob moved to lobby"));
	}

	@Test
	public void reloadRegeneratesMissingConfig() throws IOException {
		start("fallback!!!banned\n");
		Files.delete(config());
		String out = type("bksreload");
		assertTrue(out, out.contains("[to CONSOLE] §d[BungeeKickStop] §cBungeeKickStop's config.txt was not found and is regenerating now!"));
		assertEquals("", Files.readString(config()));
	}

	@Test
	public void playerReloadNeedsPermission() throws IOException {
		start("fallback!!!banned\n");
		Files.writeString(config(), "lobby!!!banned\n");
		// Without bks.reload the reload is refused and the old entries stay, so bob still goes to
		// fallback.
		String out = type("alice /bksreload", "kick bob You are banned");
		assertTrue(out, out.contains("[to alice] §d[BungeeKickStop] §cYou do not have permissions for this!"));
		assertTrue(out, out.contains("bob moved to fallback"));
		out = type("grant alice bks.reload", "alice /bksreload", "kick bob You are banned");
		assertTrue(out, out.contains("has been Reloaded by Player: alice!"));
		assertTrue(out, out.contains("bob moved to lobby"));
	}
}
