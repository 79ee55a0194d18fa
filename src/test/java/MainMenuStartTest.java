// Test: from the language menu through loading, splash, the sound question and the title to the
// main menu, whose entries come in the chosen language.
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class MainMenuStartTest {

    @After
    public void tearDown() {
        MidletRunner.destroy();
    }

    @Test
    public void germanWithoutSoundReachesTheMainMenuInGerman() {
        GameDriver.startToLanguageMenu();
        GameDriver.chooseLanguageToMainMenu(1, false);

        // getInt gives 0 whether musicEnabled is a false boolean or a zero number.
        assertEquals("the sound question's no turns sound off", 0, GameDriver.getInt("musicEnabled"));
        byte[][] items = (byte[][]) GameDriver.get("menuItems");
        // Menu texts are byte arrays; entry 0 here is in language 1.
        assertEquals("SPIEL STARTEN", new String(items[0]));
        assertEquals(6, items.length);

        // One tap moves the cursor by one entry.
        GameDriver.tap(MidletRunner.DOWN);
        assertEquals(1, GameDriver.getInt("cursorIndex"));
        GameDriver.tap(MidletRunner.UP);
        assertEquals(0, GameDriver.getInt("cursorIndex"));
    }
}
