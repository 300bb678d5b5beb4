/*
 * Runs shell commands by starting su or sh and writing each command, followed by an exit line, to
 * the shell's standard input. The execCommand overloads all funnel into execCommands, and they
 * request result messages unless the caller passes false. CommandResult hands back the live
 * process, its input stream and, when requested, readers for stdout and stderr. Reading those
 * readers and ending the process are left to the caller.
 */
package com.melsavio.shell;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

public class RootShell {
    public static final String SU_SHELL = "su";
    public static final String SH_SHELL = "sh";
    public static final String EXIT_COMMAND = "exit\n";
    public static final String NEWLINE = "\n";

    private RootShell() {
        // Thrown so the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    public static boolean hasRootAccess() {
        // Without result messages the call blocks until su exits, so exit code 0 means su ran the
        // echo and exited normally; any failure leaves -1. The process is destroyed afterwards
        // because none of its output is read.
        CommandResult commandResult = execCommand("echo root", true, false);
        if (commandResult.process != null) {
            commandResult.process.destroy();
        }
        if (commandResult.exitCode == 0) {
            return true;
        }
        return false;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommands(new String[]{command}, isRoot, true);
    }

    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        // A null list is passed on as null, so execCommands returns its empty-input result.
        return execCommands(commands == null ? null : commands.toArray(new String[0]),
                isRoot, true);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        return execCommands(commands, isRoot, true);
    }

    public static CommandResult execCommand(String command, boolean isRoot,
                                            boolean isNeedResultMsg) {
        return execCommands(new String[]{command}, isRoot, isNeedResultMsg);
    }

    public static CommandResult execCommand(List<String> commands, boolean isRoot,
                                            boolean isNeedResultMsg) {
        return execCommands(commands == null ? null : commands.toArray(new String[0]),
                isRoot, isNeedResultMsg);
    }

    public static CommandResult execCommands(String[] commands, boolean isRoot,
                                             boolean isNeedResultMsg) {
        DataOutputStream dataOutputStream = null;
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;

        try {
            // Null or empty input returns exit code -1 without starting a process.
            if (commands == null || commands.length == 0) {
                return new CommandResult(null, null, -1, null, null);
            }

            process = Runtime.getRuntime().exec(isRoot ? SU_SHELL : SH_SHELL);
            dataOutputStream = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped. Each other command ends with a newline and is flushed,
                // so the shell receives the commands in order.
                if (command == null) {
                    continue;
                }

                dataOutputStream.write(command.getBytes());
                dataOutputStream.writeBytes(NEWLINE);
                dataOutputStream.flush();
            }
            // The exit line makes the shell terminate after the last command, which lets waitFor
            // return.
            dataOutputStream.writeBytes(EXIT_COMMAND);
            dataOutputStream.flush();

            // With result messages, the readers are attached and the method returns without
            // waiting, so exitCode stays -1 and the caller reads the output. Without them, it
            // blocks until the shell exits and returns its real exit code.
            if (isNeedResultMsg) {
                successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            } else {
                return new CommandResult(process, dataOutputStream, process.waitFor(), null, null);
            }
        } catch (Exception e) {
            /*ignore*/
        }
        // Also reached after any exception, such as su being absent, giving -1 together with
        // whatever process and stream had already been created.
        return new CommandResult(process, dataOutputStream, -1, successReader, errorReader);
    }

    public static boolean runCommandAndWait(String command) {
        try {
            // Execs the command directly rather than through a shell: the string is split on
            // whitespace, so pipes and redirects are not interpreted. The method returns true only
            // for exit code 0, and false on any exception.
            final Process p = Runtime.getRuntime().exec(command);
            return p.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class CommandResult {
        public int exitCode;
        public BufferedReader successReader;
        public BufferedReader errorReader;
        public DataOutputStream inputStream;
        public Process process;

        /**
         * Sets only the exit code; the process and all streams stay null.
         */
        public CommandResult(int exitCode) {
            this.exitCode = exitCode;
        }

        public CommandResult(Process process, DataOutputStream inputStream, int exitCode,
                             BufferedReader successReader, BufferedReader errorReader) {
            this.exitCode = exitCode;
            this.successReader = successReader;
            this.errorReader = errorReader;
            this.inputStream = inputStream;
            this.process = process;
        }
    }
}
