/*
 * Fixed set of command states, each a single shared instance because the constructor is private,
 * so code compares them with ==, as CommandTemplate and DefaultProgressDialog do.
 */
package net.talvomex.command;

public final class CommandStatus {
  public static final CommandStatus UNKNOWN = new CommandStatus("UNKNOWN");
  public static final CommandStatus EXECUTING = new CommandStatus("EXECUTING");
  public static final CommandStatus SUCCESSFUL = new CommandStatus("SUCCESSFUL");
  public static final CommandStatus FAILED = new CommandStatus("FAILED");
  public static final CommandStatus ABORTED = new CommandStatus("ABORTED");
  public static final CommandStatus CANCELED = new CommandStatus("CANCELED");

    /**
     * Read only by toString.
     */
    String name;
    
    private CommandStatus(String name) {
        this.name = name;
    }
    
    public String toString() {
        // For example FAILED prints as "net.talvomex.command.CommandStatus.FAILED".
        return "net.talvomex.command.CommandStatus." + name;
    }
}
