/*
 * Stand-in for the laptop program that hands an inspection to the device over Wi-Fi: it listens
 * on 127.0.0.1 and sends the Export.zip it is given to each device that connects
 * (helperClass.ReceiveFile), then closes the connection.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class LaptopSender {

    private final ServerSocket server;
    private final File exportZip;

    public LaptopSender(File exportZip) throws IOException {
        this.exportZip = exportZip;
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve, "laptop-sender");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                OutputStream out = s.getOutputStream();
                Files.copy(exportZip.toPath(), out);
                out.flush();
            } catch (IOException e) {
                // closed or the device went away: wait for the next one
            }
        }
    }
}
