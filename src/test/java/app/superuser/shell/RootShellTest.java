/*
 * Runs RootShell against real shells on the host. The su cases expect an su that starts a root
 * shell, and the nobody case expects su to be able to switch to that account. Each test checks
 * what run returns and how isAvailable reads that result.
 */
package app.superuser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RootShellTest {

	@Test
	public void runReturnsOutputOfCommandsThroughSu() {
		// id -u prints 0 for root, so the list is exactly the two printed lines.
		assertEquals(Arrays.asList("one", "0"), RootShell.run("su", new String[] { "echo one", "id -u" }, null, false));
		assertTrue(RootShell.isAvailable(RootShell.run("su", RootShell.testCommands, null, false), true));
	}

	@Test
	public void isAvailableTellsRootFromNoRoot() {
		List<String> nobody = RootShell.run("su nobody -s /bin/sh", RootShell.testCommands, null, false);
		assertFalse(RootShell.isAvailable(nobody, true));
		assertTrue(RootShell.isAvailable(nobody, false));
		assertNull(RootShell.run("/no/such/shell", RootShell.testCommands, null, false));
		assertFalse(RootShell.isAvailable(null, false));
	}

	@Test
	public void stderrIsKeptOnlyWhenWanted() {
		String[] commands = { "echo out", "echo err 1>&2" };
		assertEquals(Arrays.asList("out"), RootShell.run("su", commands, null, false));
		// containsAll is used because stdout and stderr are read by two threads into one list, so
		// the order of out and err can vary.
		assertTrue(RootShell.run("su", commands, null, true).containsAll(Arrays.asList("out", "err")));
	}
}
