/*
 * Starts and drives the application inside the headless MicroEmulator for the JUnit tests. start
 * writes a temporary JAD descriptor, launches the emulator on a daemon thread, and by default
 * first launches the auction server script on a free port. attach then polls until the new MIDlet
 * has built its controller and form. The static midlet and c fields hold state that all test
 * classes share, so each test continues from whatever screen the previous test left. All key
 * presses and commands go through run onto the emulator's event thread. Checks wait until the
 * controller's screen number has stayed the same for about 300 ms.
 */
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test harness: starts the server stand-in on a free port and the MIDlet in the headless
 * emulator with in-memory record stores, then drives it as a user would.
 */
public final class Emulator {
    /**
     * Null until startServer runs. The port stays nonzero afterwards, so later starts reuse the
     * running server.
     */
    static Process server;
    static int port;
    static eBayMidlet midlet;
    static AppController c;

    /**
     * Port 0 lets the OS pick a free port. The socket is closed again at once, so the server
     * process can bind that port itself.
     */
    static void startServer() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // stderr is merged into stdout, so a start-up error also ends up in the first read below.
        server = new ProcessBuilder(java, "stubs/AuctionServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        byte[] line = new byte[200];
        // A single read of up to 200 bytes must contain "listening". Any other first output, or
        // end of stream, fails the start.
        int n = server.getInputStream().read(line);
        if (n <= 0 || !new String(line, 0, n).contains("listening")) throw new IllegalStateException("stand-in did not start");
    }

    /**
     * Waits at most 10 seconds after destroy. The call does not report whether the process has
     * ended by then.
     */
    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor(10, TimeUnit.SECONDS);
    }

    /** Starts the MIDlet, and the stand-in unless a port is set; jadLines are added to the descriptor. */
    static void start(boolean serverUrl, String... jadLines) throws Exception {
        // A port already set, for example OfflineTest's silent socket, skips launching the server,
        // and the MIDlet connects to whatever listens there.
        if (serverUrl && port == 0) startServer();
        List<String> jad = new ArrayList<>(List.of("MIDlet-1: Mobile Auctions,,eBayMidlet", "MIDlet-Name: Mobile Auctions",
            "MIDlet-Vendor: Test", "MIDlet-Version: 3.7.4", "MicroEdition-Profile: MIDP-2.0", "MicroEdition-Configuration: CLDC-1.1"));
        // Without this line the MIDlet starts in its no-server mode, which NoServerUrlTest covers.
        if (serverUrl) jad.add("ServerURL: http://localhost:" + port + "/");
        jad.addAll(List.of(jadLines));
        File file = File.createTempFile("auction", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad);
        // Record stores are kept in memory, so every run of the test JVM starts with empty stores.
        // The MIDlet class is loaded by the system class loader, which lets tests read its fields
        // directly.
        Thread t = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "eBayMidlet",
            "--propertiesjad", file.getPath()}));
        // As a daemon thread, the emulator does not keep the JVM alive after the tests finish.
        t.setDaemon(true);
        t.start();
        attach(null);
    }

    /** A second start of the MIDlet in the same emulator, so the record stores are kept. */
    static void restart() throws Exception {
        // Record stores survive this restart because the same emulator keeps running. OfflineTest
        // uses this to reconnect after its socket has closed.
        eBayMidlet old = midlet;
        old.destroyApp(true);
        // The MIDlet's private static flag "started" is reset through reflection, so the new
        // instance goes through its start-up again.
        var started = eBayMidlet.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach(old);
    }

    /**
     * Polls every 50 ms for up to 20 seconds. A MIDlet only counts once it differs from old and
     * its controller and formScreen are both set.
     */
    private static void attach(eBayMidlet old) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            if (MIDletBridge.getCurrentMIDlet() instanceof eBayMidlet m && m != old && m.controller != null && m.formScreen != null) {
                midlet = m;
                c = m.controller;
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Waits until screen n is shown and stays so for a moment, with no download running. */
    static void waitScreen(int n) throws Exception {
        // Six matching polls in a row, about 300 ms, count as stable, and any mismatch resets the
        // count. An error recorded by the controller fails the wait at once instead of waiting for
        // the timeout.
        long until = System.currentTimeMillis() + 20000;
        int stable = 0;
        while (System.currentTimeMillis() < until) {
            if (c.lastError != null) throw new AssertionError("reported error", c.lastError);
            Object current = midlet.display.getCurrent();
            // Screens 12, 31, 49 and 70 show on the form. All other screens show on the canvas,
            // except 18, which may show on either: a long description opens in the form, as
            // ItemTest checks.
            boolean form = n == 12 || n == 31 || n == 49 || n == 70;
            boolean shown = c.screen == n && (form ? current == midlet.formScreen : current == midlet.mainCanvas || n == 18 && current == midlet.formScreen);
            stable = shown ? stable + 1 : 0;
            if (stable >= 6) return;
            Thread.sleep(50);
        }
        throw new AssertionError("expected screen " + n + " but it is " + c.screen + " showing " + midlet.display.getCurrent()
            + " info " + c.infoText);
    }

    /** Runs r on the emulator's event thread, where key presses and commands arrive, and waits for it. */
    static void run(Runnable r) throws Exception {
        // callSerially runs r on the event thread. The latch is released even if r throws, so the
        // caller waits at most 20 seconds.
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("the event thread did not run it");
    }

    static void key(char k) throws Exception {
        run(() -> midlet.mainCanvas.keyPressed(k));
    }

    /**
     * Turns a Canvas game action such as LEFT into the key code this canvas maps to that action.
     */
    static void game(int action) throws Exception {
        run(() -> midlet.mainCanvas.keyPressed(midlet.mainCanvas.getKeyCode(action)));
    }

    static void show(int screen) throws Exception {
        run(() -> c.gotoScreen(screen));
        waitScreen(screen);
    }

    static void press(char k, int screen) throws Exception {
        key(k);
        waitScreen(screen);
    }

    static void command(Command command) throws Exception {
        // The displayable passed is whatever is current, as when a real soft key is pressed.
        run(() -> c.commandAction(command, midlet.display.getCurrent()));
    }

    /** The texts of the shown canvas widgets, joined by spaces. */
    static String texts() {
        // Only TextItem widgets count. Each text is followed by one space, so the result ends with
        // a space.
        StringBuilder b = new StringBuilder();
        for (Object w : midlet.mainCanvas.widgets) {
            if (w instanceof TextItem t) b.append(t.text).append(' ');
        }
        return b.toString();
    }

    /** New user's first start: welcome and terms, accept, first country, home. */
    static void firstStartToHome() throws Exception {
        // Screen 45 shows welcome and terms. Accept leads to country choice on screen 52, and key
        // 1 picks the first country and opens home, screen 0.
        start(true);
        waitScreen(45);
        command(midlet.acceptCommand);
        waitScreen(52);
        press('1', 0);
    }

    static void signIn(String user, String password) throws Exception {
        // Fills the sign-in form's fields directly, then sends OK as the user would.
        midlet.formScreen.userField.setString(user);
        midlet.formScreen.passwordField.setString(password);
        command(midlet.okCommand);
    }

    static byte[] record(String store, int id) throws Exception {
        // Passing true creates the store if it is absent.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // An id at or above getNextRecordID was never assigned, so it gives null instead of an
            // exception. An empty record also gives null.
            byte[] data = rs.getNextRecordID() > id ? rs.getRecord(id) : null;
            return data == null || data.length == 0 ? null : data;
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Canvas game actions, passed to game().
     */
    static final int LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, UP = Canvas.UP, DOWN = Canvas.DOWN;
}
