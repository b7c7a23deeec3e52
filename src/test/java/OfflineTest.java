/*
 * Runs the MIDlet against a socket that accepts connections but never answers. The test checks
 * that Cancel during loading returns home. After a restart, when that socket is gone, a
 * network-error notice appears whose Back returns home.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Without a working server: Cancel on the status screen, then the network-error notice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineTest {
    /**
     * Accepts connections but never writes, so the MIDlet's first download hangs.
     */
    static ServerSocket silent;

    @Test
    public void a_cancelOnStatusScreenStopsTheDownload() throws Exception {
        silent = new ServerSocket(0);
        // Setting the port makes Emulator.start use this socket instead of launching the server.
        Emulator.port = silent.getLocalPort();
        Emulator.start(true);
        // Blocks until the MIDlet connects. The splash screen is still current at that point.
        Socket held = silent.accept();
        assertSame(Emulator.midlet.splashScreen, Emulator.midlet.display.getCurrent());
        Emulator.command(Emulator.midlet.cancelCommand);
        Emulator.waitScreen(0);
        held.close();
        silent.close();
        // After the held connection is closed, the screen is expected to stay home one second
        // later.
        Thread.sleep(1000);
        assertEquals(0, Emulator.c.screen);
    }

    @Test
    public void b_failedConnectionShowsNetworkErrorWhoseBackLeadsHome() throws Exception {
        // The socket is closed now, so after the restart the connection fails and info screen 39
        // shows the network error.
        Emulator.restart();
        Emulator.waitScreen(39);
        assertEquals("Error", Emulator.c.infoTitle);
        assertTrue(Emulator.texts().contains("Network error."));
        Emulator.command(Emulator.midlet.backCommand);
        Emulator.waitScreen(0);
    }
}
