/*
 * Tests RootShell.execCommand without root: the first output line, the exit code of the commands
 * run, and -1 when the command list is null or empty.
 */
package com.melsavio.shell;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class RootShellTest {

    // a shell that is never told to exit would block the wait forever
    @Test(timeout = 10000)
    public void shellRunsCommandsAndKeepsTheExitCode() throws Exception {
        assertEquals("hello", RootShell.execCommand("echo hello", false).successReader.readLine());
        assertEquals(3, RootShell.execCommand("sh -c 'exit 3'", false, false).exitCode);
        assertEquals(0, RootShell.execCommand("true", false, false).exitCode);
    }

    @Test
    public void noCommandsGiveExitCodeMinusOne() {
        assertEquals(-1, RootShell.execCommand((List<String>) null, false).exitCode);
        assertEquals(-1, RootShell.execCommand(new String[0], false).exitCode);
    }
}
