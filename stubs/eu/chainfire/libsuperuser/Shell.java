/*
 * Stand-in for libsuperuser's Shell, which no registry here serves, on a machine that is no rooted
 * phone: Shell.SU.run runs nothing as root, it only keeps and prints each command it is handed.
 */
package eu.chainfire.libsuperuser;

import java.util.ArrayList;
import java.util.List;

public class Shell {
    public static class SU {
        public static final List<String> commands = new ArrayList<>();

        public static List<String> run(String command) {
            commands.add(command);
            System.out.println("su: " + command);
            // Always null, where libsuperuser returns the command's output lines.
            return null;
        }
    }
}
