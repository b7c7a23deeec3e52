import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStart() throws Exception {
        Emulator.start(true);
        Emulator.waitScreen(45);
        System.out.println(Emulator.texts());
        Emulator.game(Emulator.RIGHT);
        Thread.sleep(500);
        System.out.println(Emulator.texts());
        Emulator.command(Emulator.midlet.acceptCommand);
        Emulator.waitScreen(52);
        System.out.println(Emulator.texts());
        Emulator.press('1', 0);
        System.out.println(Emulator.texts());
    }
}
