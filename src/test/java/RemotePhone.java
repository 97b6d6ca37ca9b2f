import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * Test helper: the BlueCove emulator server, in this JVM, and phones linked over it: this JVM's
 * own (Phone) and others, each a PhoneProcess.
 */
final class RemotePhone {
  private final Process process;

  private final PrintStream out;

  private final BufferedReader in;

  private static int port;

  // Starts the emulator server on a free port and links this JVM's phone to it.
  static void startServer() throws Exception {
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("bluecove.emulator.properties", "emulator/bluecove.emulator.properties");
    System.setProperty("bluecove.stack", "emulator");
    System.setProperty("bluecove.emu.rmiRegistryHost", "127.0.0.1");
    System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
    Thread server = new Thread() {
      public void run() {
        com.intel.bluetooth.rmi.Server.main(new String[] {"--port", String.valueOf(port)});
      }
    };
    server.setDaemon(true);
    server.start();
    Thread.sleep(1500);
  }

  RemotePhone() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    process = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Djava.rmi.server.hostname=127.0.0.1",
        "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=127.0.0.1", "-Dbluecove.emu.rmiRegistryPort=" + port,
        "-cp", classPath, "PhoneProcess").redirectErrorStream(true).start();
    out = new PrintStream(process.getOutputStream(), true);
    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
  }

  // Sends a command and returns the phone's description after it.
  String send(String command) throws Exception {
    out.println(command);
    for (String line; (line = in.readLine()) != null;) {
      if (line.startsWith("PHONE ")) {
        return line.substring(6);
      }
    }
    throw new AssertionError("the phone ended");
  }

  // Asks until the description starts with prefix.
  String await(String prefix) throws Exception {
    long end = System.currentTimeMillis() + 60000;
    String state;
    while (!(state = send("ask")).startsWith(prefix)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("expected " + prefix + " but was " + state);
      }
      Thread.sleep(200);
    }
    return state;
  }

  void kill() {
    process.destroy();
  }
}
