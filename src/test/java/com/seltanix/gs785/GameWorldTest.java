/*
 * Drives the built-in game's GameWorld directly, with no screen or frame loop. start() builds a
 * world from the assets and any saved state, tap() stands in for a player's touch followed by
 * enough updates for its effects to finish, and shownText() and variable() read back the results.
 * The tests cover loading, walking, items, doors, animation, saving, downloads, text layout,
 * languages and the picture cache.
 */
package com.seltanix.gs785;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seltanix.androidgames.framework.Pixelmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the built-in game. The publisher check keeps GameScreen from creating its GameWorld, so
 * the tests create it and feed it through Assets as GameScreen.PrepareGame does.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWorldTest {
    /**
     * The activity is only created and never resumed, so the frame loop never runs and only the
     * tests update the world.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    GameWorld world;

    @Before
    public void setUp() {
        world = start();
    }

    GameWorld start() {
        // InAssets 0 selects the built-in game, and the saved state's file name carries the same
        // prefix.
        Assets.InAssets = 0;
        assertTrue(Assets.LoadGameData(activity));
        GameWorld started = new GameWorld(Assets.DIVIDER1, Assets.DIVIDER2, Assets.DIVIDER3, Assets.DIVIDER4);
        started.ParseGameData(Assets.gamedef, false);
        // The value SetUILanguage returns in mode 0 is handed to LoadUILangData, and that result
        // goes back in through mode 1.
        started.SetUILanguage(1, Assets.LoadUILangData(activity, started.SetUILanguage(0, "")));
        // The saved state is applied last, over the parsed definition.
        started.ParseGameDataX(Assets.LoadSavedGame(activity, Assets.InAssets + "_gmstate.txt"));
        return started;
    }

    /** Taps, then runs the world until the hero stands still and no script waits for anything but a text. */
    void tap(int x, int y, int item) {
        world.UserTouch(x, y, item);
        // At least one update always runs. The cap of 400 steps of 0.05 s is 20 s of game time,
        // and one more update follows after the loop ends.
        for (int i = 0; i < 400 && (i == 0 || world.nextpoint != 0 || world.waitnextaction == 3); i++) world.update(0.05f);
        world.update(0.05f);
    }

    String shownText() {
        // DtShowText()[0] is -1 when no text is shown; otherwise the first DtShowText()[1] rows of
        // GetShowText are joined with spaces.
        return world.DtShowText()[0] == -1 ? "" : String.join(" ", java.util.Arrays.copyOf(world.GetShowText(), world.DtShowText()[1]));
    }

    void closeText() {
        // 0.7 s passes the 0.6 s guard after the last accepted tap, so the next tap closes the
        // text.
        world.update(0.7f);
        world.UserTouch(50, 100, -1);
        world.update(0.05f);
        assertEquals("", shownText());
    }

    int variable(int number) {
        // Variables are numbered from 1 and stored in row 0 of definition section 6.
        return world.gameDef[6][0][number - 1];
    }

    @Test
    public void loadsTheBuiltInGame() {
        // The built-in game has 10 sections, 2 scrs and 8 itms, and its UI texts come from the
        // loaded language table.
        assertEquals(10, Assets.gamedef.length);
        assertEquals(2, Assets.scrs.length);
        assertEquals(8, Assets.itms.length);
        assertEquals("No items yet.", world.GetUIText(8));
        assertEquals("Tap to go on.", world.GetUIText(23));
        assertEquals("---", world.GetUIText(24));
        assertEquals("No other language.", world.ChangeLanguage(""));
        assertEquals(101, world.GetGameRoomPS());
        assertEquals(1, world.GetBackground());
        // the room's default action starts music 1
        assertEquals(1, world.GetMusic(0));
        int[] hero = world.GetGameHeroObject(false);
        assertEquals(1, hero[1]);
        assertEquals(170, hero[3]);
        assertEquals(500, hero[4]);
    }

    @Test
    public void aTapTurnsTheHeroOrWalksItAlongThePath() {
        // The first tap, far to the left, is the turning case: one update gives heroanim 1.
        world.UserTouch(50, 540, -1);
        world.update(0.05f);
        assertEquals(1, world.heroanim);

        // The second tap walks the hero from point 1 through point 2 to point 3. While moving,
        // heroanim is 5, and between points 2 and 3 the size lies strictly between 100 at the
        // start and 80 at the end.
        world.UserTouch(1000, 650, -1);
        boolean passedPoint2 = false;
        // i < 2 lets the walk begin before nextpoint is tested.
        for (int i = 0; i < 400 && (i < 2 || world.nextpoint != 0); i++) {
            world.update(0.05f);
            if (world.nextpoint != 0) assertEquals(5, world.heroanim);
            if (world.heropoint == 2 && world.nextpoint == 3 && world.herosize < 100 && world.herosize > 80) passedPoint2 = true;
        }
        assertTrue(passedPoint2);
        assertEquals(3, world.heropoint);
        // The hero stops on point 3 at 1000, 540, not at the tapped y of 650.
        assertEquals(1000, world.herox, 0);
        assertEquals(540, world.heroy, 0);
        assertEquals(80, world.herosize);

        // tap() walks the hero back to point 1, which restores size 100.
        tap(200, 650, -1);
        assertEquals(1, world.heropoint);
        assertEquals(100, world.herosize);
        assertEquals(200, world.herox, 0);
    }

    @Test
    public void theShelfGivesTwoItemsWithATextAndHidesItsObject() {
        // Object 0's field 1 changes from 2 to 7 when the shelf is emptied, and this test reads 7
        // as hidden.
        assertEquals(2, world.GetGameObject(0)[1]);
        // GetItemObj(-1)[7] is the number of items held, and item slots 0 and 1 hold items 1 and
        // 2.
        tap(200, 350, -1);
        assertEquals(2, world.GetItemObj(-1)[7]);
        assertEquals(1, world.GetItemObj(0)[0]);
        assertEquals(2, world.GetItemObj(1)[0]);
        assertEquals(1, variable(1));
        assertEquals("You take a ball and a stick.", shownText());
        assertEquals(7, world.GetGameObject(0)[1]);

        // a tap within 0.6 s of the last accepted tap, here of the start, does not close it
        world.UserTouch(50, 100, -1);
        assertEquals("You take a ball and a stick.", shownText());
        closeText();
        assertEquals(-1, world.doaction);

        // A second tap on the shelf gives only the empty-shelf text and no more items.
        tap(200, 350, -1);
        assertEquals("The shelf is empty.", shownText());
        assertEquals(2, world.GetItemObj(-1)[7]);
    }

    @Test
    public void itemsAreUsedCombinedAndTaken() {
        tap(200, 350, -1);
        closeText();

        // Used on a free spot or on the machine, item 0 gives its plain use text and item 1 does
        // not work; variable 2 stays 0.
        tap(50, 100, 0);
        assertEquals("The ball rolls away and comes back.", shownText());
        closeText();
        tap(50, 100, 1);
        assertEquals("That does not work.", shownText());
        closeText();
        tap(900, 350, 0);
        assertEquals("The ball rolls away and comes back.", shownText());
        closeText();
        assertEquals(0, variable(2));

        // Combining frees a slot: the count drops to 1, and slot 0 holds item 3 with its own text.
        assertEquals("You put the ball on the stick.", world.CombineItems(0, 1));
        assertEquals(1, world.GetItemObj(-1)[7]);
        assertEquals(3, world.GetItemObj(0)[0]);
        assertEquals("A stick with a ball on top.", world.GetItemText(0));

        // Item 3 used on the machine is consumed and sets variable 2.
        tap(900, 350, 0);
        assertEquals("The machine starts to hum.", shownText());
        assertEquals(0, world.GetItemObj(-1)[7]);
        assertEquals(1, variable(2));
    }

    @Test
    public void theDoorsChangeTheRoom() {
        // Going through the right door, the world reports a new location, and music 1 carries over
        // from room 101.
        tap(1150, 350, -1);
        assertEquals(102, world.GetGameRoomPS());
        assertTrue(world.WasNewLocation());
        assertEquals(2, world.GetBackground());
        assertEquals(1, world.heropoint);
        assertEquals(300, world.herox, 0);
        assertEquals(2, world.heroanim);
        assertEquals(-1, world.GetGameAnimObj(0)[0]);
        assertEquals(8, world.GetGameObject(0)[1]);
        assertEquals(1, world.GetMusic(0));

        // The door back at 180, 400 puts the hero on point 3 of room 101 with heroanim 1.
        tap(180, 400, -1);
        assertEquals(101, world.GetGameRoomPS());
        assertEquals(3, world.heropoint);
        assertEquals(1000, world.herox, 0);
        assertEquals(1, world.heroanim);
    }

    @Test
    public void theHeroAnimationSetsAVariableThatStartsTheLamp() {
        // Two seconds of updates leave animation slot 0 at step 1.
        for (int i = 0; i < 40; i++) world.update(0.05f);
        assertEquals(1, world.animsteps[0]);

        // Tapping the lamp sets variable 3 to 7, after which slot 0 alternates steps: 0.6 s later
        // it shows step 2, and after another 0.6 s step 1 again.
        tap(620, 220, -1);
        assertEquals(7, variable(3));
        assertEquals("The lamp turns on.", shownText());
        world.update(0.3f);
        world.update(0.3f);
        assertEquals(2, world.animsteps[0]);
        assertEquals(2, world.GetGameAnimObj(0)[2]);
        world.update(0.6f);
        assertEquals(1, world.animsteps[0]);
    }

    @Test
    public void savedGamesRestoreAndNewGamesStartOver() {
        // Takes the shelf items and walks to point 2 before saving, so the restore has state to
        // check.
        tap(200, 350, -1);
        closeText();
        tap(600, 650, -1);
        assertEquals(2, world.heropoint);
        Assets.saveTextFile(activity, "0_gmstate.txt", world.ExportState(false));

        // start() reads 0_gmstate.txt again, so the new world resumes where the save was made.
        GameWorld restored = start();
        assertEquals(101, restored.GetGameRoomPS());
        assertEquals(2, restored.heropoint);
        assertEquals(2, restored.GetItemObj(-1)[7]);
        assertEquals(2, restored.GetItemObj(1)[0]);
        assertEquals(1, restored.gameDef[6][0][0]);
        assertEquals(1, restored.GetMusic(0));

        // DontLoadSaved makes the next parse and state load ignore the save, giving point 1, no
        // items and variable 1 back at 0.
        restored.DontLoadSaved();
        restored.ParseGameData(Assets.gamedef, true);
        restored.ParseGameDataX(Assets.LoadSavedGame(activity, "0_gmstate.txt"));
        assertEquals(1, restored.heropoint);
        assertEquals(0, restored.GetItemObj(-1)[7]);
        assertEquals(0, restored.gameDef[6][0][0]);

        // a save with more variables than the game has is rejected: the game starts in room 1 at point 1
        Assets.saveTextFile(activity, "0_gmstate.txt", "en,2,3,0,1,1,9,0,0,0,0,0,0,0,0,0,1,0,1,0.1,0");
        world = start();
        world.GetGameHeroObject(false);
        world.GetGameObject(0);
        world.GetGameAnimObj(0);
        world.update(0.05f);
        assertEquals(101, world.GetGameRoomPS());
        assertEquals(1, world.heropoint);
        assertEquals(0, world.GetItemObj(-1)[7]);
        assertEquals(1, world.GetMusic(0));
    }

    @Test
    public void aDownloadedFileArrivesWholeOverSeveralCalls() throws Exception {
        java.io.File source = new java.io.File(activity.getFilesDir(), "source.txt");
        // 5400 characters, which the test name expects to arrive over more than one call.
        String text = "gamedata,".repeat(600);
        Assets.saveTextFile(activity, "source.txt", text);
        String url = source.toURI().toURL().toString();
        // The first call answers OK0, and calls with the last argument true go on answering OK0
        // until the copy is complete and then answer the empty string, within five tries.
        assertEquals("OK0", Assets.DownLoadGame(activity, url, "copy.txt", 1, false));
        String answer = "OK0";
        for (int i = 0; i < 5 && answer.equals("OK0"); i++) answer = Assets.DownLoadGame(activity, url, "copy.txt", 1, true);
        assertEquals("", answer);
        // The copy is stored under the prefix 1, which is given as the fourth argument.
        assertEquals(text, Assets.LoadSavedGame(activity, "1_copy.txt"));
    }

    @Test
    public void textsAreSplitIntoRows() {
        // @$@ forces a row break. The test expects the three 10-letter words to fill the
        // 32-character first row and "a ball" to start the second.
        world.PrepareText(1, "xxxxxxxxxx xxxxxxxxxx xxxxxxxxxx a ball @$@ next row");
        assertEquals(3, world.DtShowText()[1]);
        assertArrayEquals(new String[]{"xxxxxxxxxx xxxxxxxxxx xxxxxxxxxx", "a ball", "next row"},
                java.util.Arrays.copyOf(world.GetShowText(), 3));

        // The test expects type 100 rows to hold 34 characters and a word with no space to be cut
        // there, so 40 letters give rows of 34 and 6.
        world.PrepareText(100, "abcdefghij".repeat(4));
        assertEquals(2, world.DtShowText()[1]);
        assertEquals("abcdefghij".repeat(3) + "abcd", world.GetShowText()[0]);
        assertEquals("efghij", world.GetShowText()[1]);
    }

    @Test
    public void otherLanguagesCycleAndUseTheirTextTables() {
        // A copy of the sections with de added to section 0 after DIVIDER3 gives the game a second
        // language without changing Assets.gamedef.
        String[] sections = Assets.gamedef.clone();
        sections[0] += Assets.DIVIDER3 + "de";
        world.ParseGameData(sections, true);
        world.ParseGameDataX("");
        // SetLanguage(0, "") reports the current language code, which is -- for the default.
        assertEquals("--", world.SetLanguage(0, ""));

        assertEquals("Deutsch", world.ChangeLanguage(""));
        assertEquals("de", world.SetLanguage(0, ""));
        String[] texts = new String[12];
        // Twelve texts, de0 to de11, replace the game's texts by position: 0 is the shelf text, 5
        // is GetItemAcText(0), 9 is GetItemText(1) and 11 is the combine text.
        for (int i = 0; i < texts.length; i++) texts[i] = "de" + i;
        world.SetLanguage(1, String.join(Assets.DIVIDER3, texts));
        tap(200, 350, -1);
        assertEquals("de0", shownText());
        assertEquals("de5", world.GetItemAcText(0));
        assertEquals("de9", world.GetItemText(1));
        assertEquals("de11", world.CombineItems(0, 1));

        // ChangeLanguage cycles back to the default, and its texts return.
        assertEquals("English", world.ChangeLanguage(""));
        assertEquals("--", world.SetLanguage(0, ""));
        assertEquals("A stick with a ball on top.", world.GetItemText(0));
    }

    @Test
    public void picturesAreCachedUntilDisposed() {
        // GetImage caches by kind and number, so the same background comes back as the same
        // object. Kind 1 reaches scrs 1 to 2 and kind 2 reaches itms 1 to 8; past those it gives
        // null.
        Pixelmap background = Assets.GetImage(activity, 1, 1);
        assertNotNull(background);
        assertSame(background, Assets.GetImage(activity, 1, 1));
        assertNotNull(Assets.GetImage(activity, 2, 8));
        assertNull(Assets.GetImage(activity, 1, 3));
        assertNull(Assets.GetImage(activity, 2, 9));

        // DisposeAll empties both caches, so the next request decodes a new pixelmap.
        Assets.DisposeAll();
        assertNull(Assets.scrs[0]);
        assertNull(Assets.itms[7]);
        assertNotSame(background, Assets.GetImage(activity, 1, 1));
    }
}
