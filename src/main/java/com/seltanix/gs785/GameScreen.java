/*
 * Runs one screen of an Android adventure game as a three-state machine: Running updates and draws
 * the game world, Menu slides in a panel with the inventory grid, buttons and yes/no questions,
 * and Download fetches a game into a save slot one chunk per frame. update() and present() both
 * branch on the same state field, and the input and draw halves talk through shared fields such as
 * activeitem, menuopen, question/answer, gamerefr and textshow. Assets.InAssets names the active
 * slot (0 is the built-in game), and havegames holds installed slots as bits (1 for slot 1, 2 for
 * slot 2). The slot, havegames and the two sound switches persist in gmsettgs.txt, and each slot's
 * progress persists in "<slot>_gmstate.txt". PrepareGame reloads the world for the current slot,
 * and it is called again after every slot change.
 */
package com.seltanix.gs785;

import android.graphics.Color;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Input.KeyEvent;
import com.seltanix.androidgames.framework.Input.TouchEvent;
import com.seltanix.androidgames.framework.Screen;

import java.io.File;
import java.util.List;

public class GameScreen extends Screen {
    /**
     * When true, the open menu shows the image panel at full height instead of the inventory. A
     * pause from the world turns it on, and help or a language switch turn it off.
     */
    boolean spcimg = false;
    /**
     * mnitems is the number of inventory rows shown (1 to 5). activeitem is the held inventory
     * index, or -1 for none. The load* fields come from the launch intent. question 0 means no
     * dialog is open. fadein holds the alpha of the fade overlay, and 0 means no fade.
     */
    int mnitems = 1,
            activeitem = -1,
            actmusic = 0, loadgmnum, loadsw, loadsrvslot, havegames, runctrhelp = 1,
            question = 0, fadein = 0, menuwidth, activex, activey, activept;
    /**
     * lngsw counts down the seconds the new language name stays shown. menutick times the slide-in
     * steps. fadetime times the fade steps, and fadedelta gathers the world time skipped while the
     * screen darkens.
     */
    float lngsw, menutick, fadetime, fadedelta;
    /**
     * sound1 switches looping music (channel 0) and sound2 switches effects (channels 1 and 2).
     * menuopen stays false until the slide-in finishes, and touches are ignored until then.
     * tooktime reports to the caller that a load happened this frame.
     */
    boolean sound1 = true,
            sound2 = true,
            help,
            ignoreEvents = false,
            gamerefr = false,
            menugover = false,
            menuopen = false, tooktime, repdownl;
    /**
     * textshow holds the current item description, and an empty value means nothing is shown.
     * myquestion and answer1..answer3 are the texts of the open dialog.
     */
    String textshow = "", lngshown, loadpass, answer2, myquestion, nIntent;
    /**
     * loadslot is the slot picked for the next download (0 for none). answer is the touched
     * answer, 1 to 3. loadfile indexes dwfilesar and is -1 while the file list itself is fetched.
     * loadfilelast is the end of the list.
     */
    int loadslot = 0, answer,
            dwldata, loadfile, loadfilelast;
    /**
     * An empty answer3 hides the third answer box both in drawing and in touch tests.
     */
    String answer1, answer3 = "";
    GameState state = GameState.Running;
    String[] dwfilesar;
    Game gamec;
    /**
     * gwitem holds three cursors (hero, objects, animations) for the ordered world draw. gmitem is
     * a scratch item array that many methods overwrite.
     */
    int[][] gwitem;
    /**
     * gmitemR keeps the held item found during the inventory draw so it can be drawn last, on top
     * of the grid.
     */
    int[] gmitemR, gmitem;
    String[] gtitem;
    GameWorld gameWorld;
    /**
     * Inventory grid of 11 columns by 5 rows, with a 100 px cell pitch and the first cell at
     * (20,120).
     */
    static final int ITEMS_LIST_NUMX = 11;
    static final int ITEMS_LIST_NUMY = 5;
    /**
     * The menu panel is 1150 px wide when open. It grows 230 px per step, so it reaches full width
     * in five steps.
     */
    static final int MENU_BACKG_WIDTH = 1150;
    static final int MENU_BACKG_WCHANGE = 230;
    static final int ITEMS_LIST_WH = 90;
    static final int ITEMS_LIST_WHB = 100;
    static final int ITEMS_LIST_X = 20;
    static final int ITEMS_LIST_Y = 120;
    /**
     * Seconds the new language name stays on screen after a language tap.
     */
    static final float LNGSW_TIME = 2f;

    public GameScreen(Game gamec) {
        super(gamec);
        this.gamec = gamec;
        this.havegames = 0;
        this.gmitemR = new int[7];
        // The GameWorld is built only when InitSpc(1) returns true.
        if (InitSpc(1)) {
            gameWorld = new GameWorld(Assets.DIVIDER1, Assets.DIVIDER2, Assets.DIVIDER3, Assets.DIVIDER4);
        }

        // Example settings text "1,3,1,0,": slot 1 active, havegames 3 (both slots installed),
        // music on, effects off. The -1 limit keeps the trailing empty field, and the code reads
        // only the first four.
        String gmsettings = Assets.LoadSavedGame(gamec, "gmsettgs.txt");

        if (!gmsettings.equals("")) {
            String[] gmstr = gmsettings.split(",", -1);
            Assets.InAssets = Integer.parseInt(gmstr[0]);
            this.havegames = Integer.parseInt(gmstr[1]);
            if (Integer.parseInt(gmstr[2]) == 1) this.sound1 = true;
            else this.sound1 = false;
            if (Integer.parseInt(gmstr[3]) == 1) this.sound2 = true;
            else this.sound2 = false;
        }

        // PrepareGame returns false when the game data fails to load, and the screen then starts
        // in the menu.
        if (!PrepareGame(false))
            this.state = GameState.Menu;
        // When InitSpc(2) returns true the constructor ends here, before the drawing arrays below
        // are allocated.
        if (InitSpc(2)) return;

        this.gwitem = new int[3][];
        this.gmitem = new int[7];
        this.gtitem = new String[2];
    }

    @Override
    public boolean update(float deltaTime) {
        // Reset every frame. PrepareGame sets it to true when it reloads.
        tooktime = false;

        // On a restart request an extra slot falls back to slot 0 and reloads. When slot 0 is
        // already active, the frame ends without handling input.
        if (gameWorld.SystemRestart(false)) {
            if (Assets.InAssets == 0) return tooktime;
            Assets.InAssets = 0;
            PrepareGame(false);
        }

        // While downloading, input is not read and each frame only advances the transfer.
        if (state == GameState.Download) {
            updateDownload();
            return tooktime;
        }

        // Drains touches gathered before a dialog opened so that a stale tap cannot answer it at
        // once.
        if (ignoreEvents) {
            game.getInput().getTouchEvents();
            ignoreEvents = false;
        }

        // Both lists are read once and shared by whichever state handler runs. A handler that
        // switches to Menu lets updateMenu run in the same frame with the same events.
        List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
        List<KeyEvent> keyEvents = game.getInput().getKeyEvents();

        if (state == GameState.Running)
            updateRunning(touchEvents, keyEvents, deltaTime);

        if (state == GameState.Menu)
            updateMenu(touchEvents, keyEvents, deltaTime);

        // A pause request from the world opens the menu from zero width, with the image panel and
        // full height.
        if (gameWorld.PauseNow()) {
            state = GameState.Menu;
            menugover = true;
            menuwidth = 0;
            menutick = 0;
            help = false;
            spcimg = true;
            textshow = "";
            lngsw = 0f;
        }

        // Only appType 0 takes game-load requests from an intent. The query is read by position,
        // not by key name. For example "a=42&b=abc1&c=102&d=3" gives game 42, password "abc1",
        // switch 102 and server slot 3.
        if (Assets.appType == 0) {
            nIntent = game.GetIntentQ();
            if (!nIntent.equals("")) {
                this.loadsw = 0;
                this.loadpass = "";
                String[] params = nIntent.split("&");
                String[] pstr = params[0].split("=");
                // A first parameter with no value sets loadgmnum to 0, so nothing is loaded.
                if (pstr.length > 1) {
                    this.loadgmnum = Integer.parseInt(pstr[1]);
                    if (params.length > 1) {
                        pstr = params[1].split("=");
                        if (pstr.length > 1) {
                            this.loadpass = pstr[1];
                            // A password that is not purely letters and digits is dropped, because
                            // it becomes part of the download path.
                            if (!this.loadpass.matches("[a-zA-Z0-9]+"))
                                this.loadpass = "";
                        }
                    }
                    if (params.length > 2) {
                        pstr = params[2].split("=");
                        if (pstr.length > 1)
                            this.loadsw = Integer.parseInt(pstr[1]);
                    }
                    if (params.length > 3) {
                        pstr = params[3].split("=");
                        if (pstr.length > 1)
                            this.loadsrvslot = Integer.parseInt(pstr[1]);
                    } else this.loadsrvslot = 0;
                } else this.loadgmnum = 0;

                if (this.loadgmnum != 0) {
                    // With no slot chosen yet from the menu, the player is asked for one (question
                    // 2). Otherwise the chosen slot is confirmed first (question 3). Either way the
                    // menu opens fully with the question.
                    if (this.loadslot == 0) {
                        // Two slot answers plus a cancel answer. SolveQuestion case 2 treats
                        // answer 3 as cancel.
                        myquestion = gameWorld.GetUIText(0);
                        answer1 = gameWorld.GetUIText(1) + " 1";
                        answer2 = gameWorld.GetUIText(1) + " 2";
                        answer3 = gameWorld.GetUIText(2);
                        this.question = 2;//select slot!
                        this.answer = 0;
                        state = GameState.Menu;
                        this.menuwidth = MENU_BACKG_WIDTH;
                        menuopen = true;
                        menutick = 0;
                        help = false;
                        spcimg = false;
                        lngsw = 0f;
                    } else {
                        // loadslot was set by a slot load button before the browser opened, so the
                        // slot number is shown for confirmation.
                        myquestion = gameWorld.GetUIText(3) + " " + loadslot + "?";
                        answer1 = gameWorld.GetUIText(4);
                        answer2 = gameWorld.GetUIText(5);
                        this.question = 3;//are you sure?
                        this.answer = 0;
                        state = GameState.Menu;
                        this.menuwidth = MENU_BACKG_WIDTH;
                        menuopen = true;
                    }
                }
            }
        }
        return tooktime;
    }

    /**
     * Prepares slot loadslot for download and fetches its file list. It stops the music,
     * optionally deletes the slot's files, clears the slot's bit in havegames, falls back to slot
     * 0, then filters the list by loadsw. updateDownload then fetches entries
     * loadfile..loadfilelast-1.
     */
    public void LoadGameNet() {
        String gmdwl;
        if (sound1) {
            if (Assets.music[0] != null) Assets.music[0].pause();
        }
        gameWorld.SetMusic(0);
        actmusic = 0;

        File dirfiles = new File(gamec.getFilesDir() + "/");

        // loadsw 0 means a full reinstall, so every file named "<slot>_..." is removed first.
        if (this.loadsw == 0) {//delete all files of the slot
            String[] savedfiles = dirfiles.list();
            if (savedfiles != null)
                for (int i = 0; i < savedfiles.length; i++) {
                    if (savedfiles[i].startsWith(this.loadslot + "_")) {
                        File tfile = new File(dirfiles, savedfiles[i]);
                        tfile.delete();
                    }
                }
        }
        // Cached assets may still belong to the slot being replaced, so they are released before
        // the reload below.
        Assets.DisposeAll();//in case it was 1 or 2

        // The slot is marked not installed until its download completes. Slot 2 is bit 2
        // (havegames 2 or 3), and slot 1 is bit 1 (an odd havegames).
        if (this.loadslot == 2 && this.havegames > 1) {
            this.havegames -= 2;
        } else if (this.loadslot == 1 && this.havegames % 2 == 1) {
            this.havegames--;
        }

        // Play continues on slot 0 while the download runs, and the settings saved below record
        // that.
        Assets.InAssets = 0;
        PrepareGame(false);
        SaveAppState();

        gameWorld.PauseNow();

        state = GameState.Download;
        loadfile = -1;

        // The path is the download base, then the game number, then the server slot folder only
        // when it is nonzero, then the password prefixed to the file name.
        if (loadsrvslot == 0) {
            gmdwl = Assets.DownLoadGame(game, Assets.dwlGames + loadgmnum + "/" + loadpass + "gamedwl.txt", null, this.loadslot, false);
        }else {
            gmdwl = Assets.DownLoadGame(game, Assets.dwlGames + loadgmnum + "/" + loadsrvslot + "/" + loadpass + "gamedwl.txt", null, this.loadslot, false);
        }
        this.repdownl = false;
        this.dwldata = 0;
        if (gmdwl == null) {//give up ;p
            myquestion = gameWorld.GetUIText(16);
            answer1 = gameWorld.GetUIText(17);
            answer2 = "";
            this.question = 5;//my question
            this.answer = 0;
            ignoreEvents = true;
            state = GameState.Menu;
            return;
        }
        // Each entry of the list is a file name for updateDownload. The -1 limit keeps empty
        // trailing entries, which count toward loadfilelast.
        dwfilesar = gmdwl.split(Assets.DIVIDER3, -1);
        this.loadfile = 0;
        this.loadfilelast = dwfilesar.length;
        // With loadsw 0 the whole list is fetched.
        if (this.loadsw == 0) return;
        // Values below 100 also delete the saved progress. At 100 or above the progress is kept,
        // and the value minus 100 picks the filter, so 102 keeps progress and filters like 2.
        if (this.loadsw < 100) {//delete gmstate file
            File tfile = new File(dirfiles, this.loadslot + "_" + "gmstate.txt");
            tfile.delete();
        } else this.loadsw -= 100;
        // Compacts the list in place and always keeps entry 0. Cases 2 to 6 keep names starting
        // with scr, itm, scr or itm, snd, or lng, and other values keep all. Example: [f, scr1,
        // itm1, scr2] with loadsw 2 becomes [f, scr1, scr2] and loadfilelast 3.
        if (this.loadsw > 1) {//keep only the selected kind of files
            int j = 1;
            int k;
            for (k = 1; k < loadfilelast; k++) {
                switch (this.loadsw) {
                    default:
                        break;
                    case 2:
                        if (!dwfilesar[k].startsWith("scr")) continue;
                        break;
                    case 3:
                        if (!dwfilesar[k].startsWith("itm")) continue;
                        break;
                    case 4:
                        if (!dwfilesar[k].startsWith("scr") && !dwfilesar[k].startsWith("itm")) continue;
                        break;
                    case 5:
                        if (!dwfilesar[k].startsWith("snd")) continue;
                        break;
                    case 6:
                        if (!dwfilesar[k].startsWith("lng")) continue;
                        break;
                }
                if (j != k)
                    dwfilesar[j] = dwfilesar[k];
                j++;
            }
            loadfilelast = j;
        } else this.loadfilelast = 1;
    }

    /**
     * Called once per frame while downloading. Each call asks DownLoadGame for the next piece of
     * dwfilesar[loadfile]. repdownl tells it to continue the same file rather than start it.
     */
    private void updateDownload() {
        String gmdwl;
        if (loadsrvslot == 0)
            gmdwl = Assets.DownLoadGame(game, Assets.dwlGames + loadgmnum + "/" + loadpass + dwfilesar[loadfile], dwfilesar[loadfile], this.loadslot, repdownl);
        else
            gmdwl = Assets.DownLoadGame(game, Assets.dwlGames + loadgmnum + "/" + loadsrvslot + "/" + loadpass + dwfilesar[loadfile], dwfilesar[loadfile], this.loadslot, repdownl);
        // A failed piece aborts the whole download. The slot stays marked not installed, and error
        // question 5 is shown over a reloaded slot 0.
        if (gmdwl == null) {//give up ;p
            myquestion = gameWorld.GetUIText(16);
            answer1 = gameWorld.GetUIText(17);
            answer2 = "";
            this.question = 5;//my question
            this.answer = 0;
            ignoreEvents = true;
            PrepareGame(false);
            state = GameState.Menu;
            return;
        }
        // Adds 4 per successful call, and drawDownload shows the total as kB.
        dwldata += 4;

        // "OK0" means the file is not complete yet, so loadfile stays put and the next frame
        // continues it.
        if (gmdwl.equals("OK0")) {//have more data to download
            this.repdownl = true;
            return;
        }
        repdownl = false;

        loadfile++;
        // After the last file the slot becomes active, and its bit is set by OR because loadslot 1
        // or 2 equals its bit. Example: havegames 1 with loadslot 2 gives 3.
        if (loadfile == loadfilelast) {
            if (InitSpc(2)) return;
            Assets.InAssets = this.loadslot;
            this.havegames |= this.loadslot;
            // Reset so that a later intent asks for a slot again instead of confirming this one.
            this.loadslot = 0;
            Assets.DisposeAll();

            if (InitSpc(1)) PrepareGame(false);

            SaveAppState();

            // Success dialog (question 4). Its single answer returns to play.
            myquestion = gameWorld.GetUIText(13);
            answer1 = gameWorld.GetUIText(14);
            answer2 = "";
            this.question = 4;//my question
            this.answer = 0;
            ignoreEvents = true;
            state = GameState.Menu;
        }
    }

    /**
     * Rebuilds the world for slot Assets.InAssets. It stops music and effects, loads the game
     * definition, applies the default story and UI languages, then overlays the slot's saved
     * progress. reset is passed to ParseGameData and is true only for a new game. It returns false
     * only when LoadGameData fails.
     */
    public boolean PrepareGame(boolean reset) {
        if (sound1) {
            if (Assets.music[0] != null) {
                Assets.music[0].pause();
                gameWorld.SetMusic(0);
            }
        }
        if (sound2) {
            if (Assets.music[1] != null)
                if (Assets.music[1].playing()) Assets.music[1].stop();
            if (Assets.music[2] != null)
                if (Assets.music[2].playing()) Assets.music[2].stop();
        }

        if (!Assets.LoadGameData(game)) return false;

        gameWorld.ParseGameData(Assets.gamedef, reset);
        String tmpstr, tmpstr2;
        // SetLanguage(0, "") reads the current language code. "--" means no story language file is
        // loaded.
        tmpstr = gameWorld.SetLanguage(0, "");
        if (tmpstr != "--")
            gameWorld.SetLanguage(1, Assets.LoadLangData(game, tmpstr));
        tmpstr = gameWorld.SetUILanguage(0, "");
        // The UI code "**" is replaced by "00" before its file is loaded.
        if (tmpstr.equals("**")) tmpstr = "00";
        gameWorld.SetUILanguage(1, Assets.LoadUILangData(game, tmpstr));

        tmpstr = Assets.LoadSavedGame(game, Assets.InAssets + "_gmstate.txt");
        // A saved state can carry its own language choice, so the languages are applied again from
        // it before ImportState restores the progress.
        if (gameWorld.ParseGameDataX(tmpstr)) {
            tmpstr2 = gameWorld.SetLanguage(0, "");
            if (tmpstr2 != "--")
                gameWorld.SetLanguage(1, Assets.LoadLangData(game, tmpstr2));
            tmpstr2 = gameWorld.SetUILanguage(0, "");
            if (tmpstr2.equals("**")) tmpstr2 = "00";
            gameWorld.SetUILanguage(1, Assets.LoadUILangData(game, tmpstr2));
            gameWorld.ImportState(tmpstr);
        }

        // A restart request after loading falls back once to slot 0. The recursive call runs with
        // InAssets 0, so at that level the check returns at once.
        if (gameWorld.SystemRestart(false)) {
            if (Assets.InAssets == 0) return true;
            Assets.InAssets = 0;
            PrepareGame(false);
        }
        tooktime = true;
        return true;
    }

    /**
     * Handles play input. The menu key or the bottom-left button opens the menu, and touches go to
     * the world. Releasing a held item drops it at the release point. The method then advances the
     * world, with a fade that freezes it while the screen darkens.
     */
    private void updateRunning(List<TouchEvent> touchEvents, List<KeyEvent> keyEvents, float deltaTime) {
        int len = keyEvents.size();
        for (int i = 0; i < len; i++) {
            KeyEvent event = keyEvents.get(i);
            // The menu is locked when Assets.nomenu equals the room code minus 100. Example:
            // nomenu 5 locks room 105.
            if (Assets.nomenu == gameWorld.GetGameRoomPS() - 100) continue;
            if (event.type == KeyEvent.KEY_DOWN) {
                if (event.keyCode == android.view.KeyEvent.KEYCODE_MENU) {
                    if (gameWorld.MenuInterrupt()) {
                        state = GameState.Menu;
                        menuwidth = 0;
                        menutick = 0;
                        help = false;
                        if (!menugover)
                            spcimg = false;
                        textshow = "";
                        lngsw = 0f;
                    }
                }
            }
        }
        len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = touchEvents.get(i);
            // The drop is skipped while the world reports an uninterruptible sequence, and the
            // item then stays held.
            if (!gameWorld.UnInterruptible())
                if (event.type == TouchEvent.TOUCH_UP) {
                    if (activeitem != -1) {
                        // The item is used at the release point. MaybeDeleteItem then decides
                        // whether it leaves the inventory, and the drag ends either way.
                        gameWorld.UserTouch(event.x, event.y, activeitem);
                        gameWorld.MaybeDeleteItem(activeitem);
                        activeitem = -1;
                    }
                }
            if (event.type == TouchEvent.TOUCH_DOWN) {
                // The menu button area is x below 46 and y between 620 and 710. Returning drops
                // the remaining touches of this frame.
                if ((!(Assets.nomenu == gameWorld.GetGameRoomPS() - 100)) && event.x < 46 && event.y < 710 && event.y > 620) {
                    if (gameWorld.MenuInterrupt()) {
                        state = GameState.Menu;
                        menuwidth = 0;
                        menutick = 0;
                        help = false;
                        if (!menugover)
                            spcimg = false;
                        textshow = "";
                        lngsw = 0f;
                    }
                    return;
                }
                gameWorld.UserTouch(event.x, event.y, -1);
            }
        }

        // Fade cycle: FadeIn starts at 63 (odd, darkening). Each 0.15 s it steps 127, 191, 255,
        // then 319 is clamped to 192 (even, brightening), then 128, 64 and 0. The world is frozen
        // while the value is odd and then catches up once with the gathered fadedelta.
        if (this.fadein == 0) {
            gameWorld.update(deltaTime);
            if (gameWorld.FadeIn()) {
                fadein = 63;
                fadetime = 0f;
                fadedelta = 0f;
            }
        } else {
            fadedelta += deltaTime;
            if (this.fadein % 2 == 0) gameWorld.update(deltaTime);
            // fadetime starts at 0, so the first step comes on the frame after the fade starts.
            fadetime -= deltaTime;
            if (fadetime < 0) {
                fadetime = 0.15f;
                if (fadein % 2 == 1) {
                    fadein += 64;
                } else {
                    fadein -= 64;
                }
                if (fadein > 255) {
                    fadein = 192;
                    gameWorld.update(fadedelta);
                }
            }
        }

        // On a room change any held item is dropped, and cached images are released for the new
        // room.
        if (gameWorld.WasNewLocation()) {
            activeitem = -1;
            Assets.DisposeAll();
        }
    }

    /**
     * Handles menu input. It answers an open question, handles the bottom button strip, starts and
     * ends inventory drags, and closes the menu on touches outside the panel. A held item that
     * leaves the grid closes the menu so that updateRunning can drop it in the world.
     */
    private void updateMenu(List<TouchEvent> touchEvents, List<KeyEvent> keyEvents, float deltaTime) {

        if (this.question == 0) {//no question
            int len = keyEvents.size();
            for (int i = 0; i < len; i++) {
                KeyEvent event = keyEvents.get(i);
                if (event.type == KeyEvent.KEY_DOWN) {
                    if (event.keyCode == android.view.KeyEvent.KEYCODE_MENU) {
                        // The menu key only closes a fully opened menu.
                        if (menuopen) {
                            state = GameState.Running;
                            menuopen = false;
                        }
                    }
                }
            }
        } else {
            // An answer set by an earlier touch is resolved on the following frame, before new
            // touches are read.
            if (this.answer > 0) {
                SolveQuestion();
                return;
            }
        }

        if (InitSpc(2)) return;

        int len = 0;
        // Touches are handled only when InitSpc(1) returns true, and otherwise the loop runs zero
        // times.
        if (InitSpc(1)) len = touchEvents.size();

        String tmpstr;
        for (int i = 0; i < len; i++) {
            TouchEvent event = touchEvents.get(i);
            // Touches during the slide-in are ignored, since menuopen turns true only once the
            // width reaches 1150.
            if (!menuopen) continue;

            // Answer boxes are 300 px wide between y 241 and 349 (x 21-320, 321-620, 621-920). Any
            // touch ends the loop, so one event per frame is read while a dialog is open.
            if (question > 0) {
                if (event.x > 20 && event.x <= 320 && event.y < 350 && event.y > 240) {
                    answer = 1;
                } else if (event.x > 320 && event.x <= 620 && event.y < 350 && event.y > 240) {
                    answer = 2;
                } else if (!answer3.equals("") && event.x > 620 && event.x <= 920 && event.y < 350 && event.y > 240) {
                    answer = 3;
                }
                return;
            }

            // Closes on a touch right of the panel, below y 710, or above the panel top (5 -
            // mnitems) * 100 + 100. Example: with 2 rows the top is 400, so y 350 closes the menu.
            if ((event.x > MENU_BACKG_WIDTH || event.y < (ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_WHB || event.y > 710)) {
                state = GameState.Running;
                menuopen = false;
                return;
            }

            if (event.type == TouchEvent.TOUCH_UP) {
                if (activeitem != -1) {
                    // Cell from release point. Example: 2 rows put the grid top at 420, and (255,
                    // 470) gives column (255-20)/100 = 2, row 0, index 2.
                    if (event.y > (ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_Y && event.y <= 700 && event.x <= MENU_BACKG_WIDTH) {
                        int aactx = ((event.x - (ITEMS_LIST_X)) / ITEMS_LIST_WHB);
                        int aacty = ((event.y - ((ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_Y)) / ITEMS_LIST_WHB);
                        int acti = (aacty * ITEMS_LIST_NUMX + aactx);
                        gmitem = gameWorld.GetItemObj(acti);
                        if (gmitem[0] == -1) {
                            activeitem = -1;
                            continue;
                        }
                        // Releasing on the same cell uses the item (its text is shown), and
                        // releasing on another cell combines the two. gamerefr redraws the world
                        // under the panel next frame.
                        if (activeitem == acti) {//use
                            textshow = gameWorld.GetItemText(activeitem);
                            if (!textshow.equals("")) {
                                gameWorld.PrepareText(99, textshow);
                            }
                            gamerefr = true;
                            activeitem = -1;
                        } else {//activeitem combine with acti
                            textshow = gameWorld.CombineItems(activeitem, acti);
                            if (!textshow.equals("")) {
                                gameWorld.PrepareText(99, textshow);
                            }
                            gamerefr = true;
                            activeitem = -1;
                        }
                    }
                }
            } else if (event.type == TouchEvent.TOUCH_DOWN) {
                // Bottom button strip between y 616 and 700. The x ranges select the buttons
                // below.
                if (event.y > 615 && event.y <= 700 && event.x <= MENU_BACKG_WIDTH) {
                    if (event.x > 20 && event.x <= 108) {//continue
                        // menutick is set to 100000 when the slide ends and counts down each
                        // frame, so Continue is ignored for about the first second after the menu
                        // opens.
                        if (menutick > 99999) return;
                        state = GameState.Running;
                        menuopen = false;
                        return;
                    } else if (event.x > 108 && event.x <= 181) {//help
                        // Help is disabled while the pause panel from the world is active.
                        if (menugover) return;
                        if (help) {
                            help = false;
                            gamerefr = true;
                        } else {
                            help = true;
                            spcimg = false;
                        }
                        return;
                    } else if (event.x > 181 && event.x <= 296) {//music on/off
                        // Turning music on restarts the world's current track at volume 0.2 and
                        // looping. Track 0 means silence.
                        if (sound1) {
                            sound1 = false;
                            if (Assets.music[0] != null) Assets.music[0].pause();
                        } else {
                            sound1 = true;
                            if (Assets.music[0] != null) {
                                newmusic = gameWorld.GetMusic(0);
                                actmusic = newmusic;
                                if (actmusic == 0) {
                                    Assets.music[0].pause();
                                } else {
                                    Assets.music[0] = Assets.GetMusic(game, actmusic);
                                    if (Assets.music[0] != null) {
                                        Assets.music[0].setVolume(0.2f);
                                        Assets.music[0].play();
                                        Assets.music[0].setLoop(true);
                                    }
                                }
                            }
                        }
                        return;
                    } else if (event.x > 296 && event.x <= 396) {//sound on/off
                        if (sound2) {
                            sound2 = false;
                            if (Assets.music[1] != null && Assets.music[1].playing()) Assets.music[1].stop();
                            if (Assets.music[2] != null && Assets.music[2].playing()) Assets.music[2].stop();
                        } else {
                            sound2 = true;
                        }
                        return;
                    } else if (event.x > 396 && event.x <= 496) {//lang
                        // Starts the language display. LangSwitch changes the language on the next
                        // draw, because lngsw equals LNGSW_TIME exactly.
                        lngsw = LNGSW_TIME;
                        help = false;
                        spcimg = false;
                        gamerefr = true;
                        return;
                    } else if (event.x > 496 && event.x <= 595) {//new game

                        // New game question. Answer 1 resets, answer 2 cancels, and answer 3 "(!)"
                        // cancels and clears the world's uninter flag.
                        myquestion = gameWorld.GetUIText(6);
                        answer1 = gameWorld.GetUIText(4);
                        answer2 = gameWorld.GetUIText(5);
                        answer3 = "(!)";
                        this.question = 1;
                        this.answer = 0;
                    } else {
                        if (Assets.appType == 0) {
                            // Load into slot 1. The current progress is saved, the target slot is
                            // remembered, and the game list opens in the browser. The returning
                            // intent then finds loadslot set and asks for confirmation.
                            if (event.x > 645 && event.x <= 764) {//load 1
                                Assets.saveTextFile(game, Assets.InAssets + "_gmstate.txt", gameWorld.ExportState(false));

                                loadslot = 1;
                                tmpstr = gameWorld.SetUILanguage(0, "");
                                game.LaunchBrowser("" + Assets.GetwwwGames(tmpstr) + "?m000gm=" + Assets.gameNumber + "&m000lng=" + tmpstr);
                                menugover = false;
                                return;
                            } else if (event.x > 764 && event.x <= 856) {//switch to slot 1
                                // Switches only when slot 1 is installed (odd havegames) and not
                                // already active. The current slot's progress is saved before the
                                // world is reloaded.
                                if (this.havegames % 2 == 1 && Assets.InAssets != 1) {
                                    Assets.saveTextFile(game, Assets.InAssets + "_gmstate.txt", gameWorld.ExportState(false));
                                    Assets.DisposeAll();

                                    Assets.InAssets = 1;
                                    PrepareGame(false);

                                    state = GameState.Running;
                                    menuopen = false;
                                    menugover = false;
                                }
                                return;
                            } else if (event.x > 856 && event.x <= 957) {//load 2
                                Assets.saveTextFile(game, Assets.InAssets + "_gmstate.txt", gameWorld.ExportState(false));
                                loadslot = 2;
                                tmpstr = gameWorld.SetUILanguage(0, "");
                                game.LaunchBrowser("" + Assets.GetwwwGames(tmpstr) + "?m000gm=" + Assets.gameNumber + "&m000lng=" + tmpstr);
                                menugover = false;
                                return;
                            } else if (event.x > 957 && event.x <= 1053) {//switch to slot 2
                                // havegames above 1 means bit 2 is set, so slot 2 is installed.
                                if (this.havegames > 1 && Assets.InAssets != 2) {
                                    Assets.saveTextFile(game, Assets.InAssets + "_gmstate.txt", gameWorld.ExportState(false));
                                    Assets.DisposeAll();

                                    Assets.InAssets = 2;
                                    PrepareGame(false);

                                    state = GameState.Running;
                                    menuopen = false;
                                    menugover = false;
                                }
                                return;
                            }
                        } else if (Assets.appType == 1) {
                            // appType 1 shows a help page link for the current room, and only when
                            // Assets.superhelp is set.
                            if (Assets.superhelp) if (event.x > 595 && event.x <= 825) {//help
                                tmpstr = gameWorld.SetUILanguage(0, "");
                                game.LaunchBrowser("" + Assets.GetwwwGame(tmpstr) + "?m000gm=" + Assets.gameNumber + "&m000lng=" + tmpstr + "&m000loc=" + gameWorld.GetGameRoomPS());
                                return;
                            }

                            if (event.x > 825 && event.x <= 1140) {
                                game.LaunchBrowser("http://www.example-portal.example/modules/link-from-android.php");
                                return;
                            }
                        }
                    }
                }

                // While help is shown, other touches do nothing.
                if (help) return;

                // A tap on the image panel opens the game page with location 99999.
                if (spcimg && event.y > ITEMS_LIST_Y && event.y <= 640 && event.x <= MENU_BACKG_WIDTH) {
                    tmpstr = gameWorld.SetUILanguage(0, "");
                    game.LaunchBrowser("" + Assets.GetwwwGame(tmpstr) + "?m000gm=" + Assets.gameNumber + "&m000lng=" + tmpstr + "&m000loc=99999");
                    return;
                }

                // With an empty inventory the band between y 300 and 400 opens the game page.
                gmitem = gameWorld.GetItemObj(0);
                if (gmitem[0] == -1)
                    if (event.y > 300 && event.y < 400 && event.x > 100 && event.x <= 1000) {
                        tmpstr = gameWorld.SetUILanguage(0, "");
                        game.LaunchBrowser("" + Assets.GetwwwGame(tmpstr) + "?m000gm=" + Assets.gameNumber + "&m000lng=" + tmpstr);
                        return;
                    }
                textshow = "";//reset description
                // Picks an item to drag. The pointer id is stored so that later frames follow the
                // same finger.
                if (event.y > (ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_Y && event.y <= 640 && event.x <= MENU_BACKG_WIDTH) {
                    int acti = 0;
                    int aactx = ((event.x - (ITEMS_LIST_X)) / ITEMS_LIST_WHB);
                    int aacty = ((event.y - ((ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_Y)) / ITEMS_LIST_WHB);
                    acti = (aacty * ITEMS_LIST_NUMX + aactx);
                    gmitem = gameWorld.GetItemObj(acti);
                    if (gmitem[0] != -1) {
                        activeitem = acti;
                        activept = event.pointer;
                    }
                }
            }
        }

        // While the finger stays down, moving right of the panel or above the grid closes the
        // menu, and the drop then happens in updateRunning.
        if (activeitem != -1) if (game.getInput().touchDown(activept)) {
            activex = game.getInput().getTouchX(activept);
            activey = game.getInput().getTouchY(activept);
            if (activex > MENU_BACKG_WIDTH || activey < (ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_Y) {
                state = GameState.Running;
                menuopen = false;
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        // Download drawing replaces everything else on screen.
        if (state == GameState.Download) {
            drawDownload();
            return;
        }

        if (state == GameState.Running) {
            drawWorld(gameWorld);
            drawRunningUI();
        }

        if (state == GameState.Menu) {
            drawMenuUI(deltaTime);
        }
    }

    /**
     * Last music id read from the world. drawWorld compares it with actmusic to detect a track
     * change.
     */
    int newmusic;

    /**
     * Answer texts sit at x 120, 420 and 720, inside the touch boxes tested in updateMenu.
     */
    public void ShowQuestion() {
        Graphics g = game.getGraphics();
        drawMenuBackg(g, MENU_BACKG_WIDTH, ITEMS_LIST_NUMY);

        g.drawText(myquestion, 20, 200);
        g.drawText(answer1, 120, 300);
        g.drawText(answer2, 420, 300);
        if (!answer3.equals("")) g.drawText(answer3, 720, 300);
    }

    /**
     * Applies the touched answer. Case 1 is new game, 2 is slot choice, 3 is download
     * confirmation, and 4 and 5 are one-button notices. gamerefr makes the next menu draw repaint
     * the world behind the panel.
     */
    public void SolveQuestion() {
        this.gamerefr = true;
        switch (question) {
            case 1:
                answer3 = "";
                if (answer == 1) {
                    // The saved progress is skipped, and PrepareGame(true) passes reset to the
                    // world parser.
                    gameWorld.DontLoadSaved();
                    PrepareGame(true);
                    state = GameState.Running;
                    menuopen = false;
                    question = 0;
                    menugover = false;
                    return;
                }
                if (answer == 3) gameWorld.uninter = false;
                question = 0;
                break;
            case 2:
                answer3 = "";
                if (answer == 3) question = 0;
                else {
                    // Answer 1 or 2 is used directly as the slot number.
                    loadslot = answer;
                    question = 0;
                    LoadGameNet();//load
                }
                break;
            case 3:
                if (answer == 1) {
                    question = 0;
                    LoadGameNet();//starting download
                } else {
                    question = 0;
                    // Clearing loadslot makes the next load request ask for a slot instead of
                    // confirming.
                    loadslot = 0;//back at select slot
                }
                break;
            case 4:
                question = 0;
                menuopen = false;
                state = GameState.Running;
                break;
            case 5:
                question = 0;
                menuopen = false;
                state = GameState.Running;
                break;
        }
    }

    /**
     * Before the list arrives it shows "X". After that it shows file loadfile+1 of loadfilelast
     * and the dwldata counter.
     */
    private void drawDownload() {
        Graphics g = game.getGraphics();
        drawMenuBackg(g, MENU_BACKG_WIDTH, ITEMS_LIST_NUMY);
        g.setMenuTexts(true);
        if (loadfile == -1)
            g.drawText(gameWorld.GetUIText(7) + ": X ", ITEMS_LIST_X, 200);//downloading the file list
        else {
            g.drawText(gameWorld.GetUIText(7) + ": " + (loadfile + 1) + " " + gameWorld.GetUIText(15) + " " + loadfilelast, ITEMS_LIST_X, 200);
            g.drawText("(" + dwldata + " kB)", ITEMS_LIST_X, 260);
        }
        g.setMenuTexts(false);
    }

    /**
     * Draws one frame of the world. It syncs the music channels, draws the background, then merges
     * hero, objects and animations by draw order. It finishes with the world text, the fade
     * overlay and either the menu button or the locked-room texts.
     */
    private void drawWorld(GameWorld gameWorld) {
        int order, arply;
        int actmusic2, actmusic3;
        Graphics g = game.getGraphics();

        newmusic = gameWorld.GetMusic(0);
        // On a track change the old track is cleared and the new one starts looping at 0.2, only
        // when music is on. Track 0 just pauses.
        if (newmusic != actmusic) {
            if (Assets.music[0] != null)
                if (Assets.music[0].playing()) Assets.music[0].clear();
            actmusic = newmusic;
            if (actmusic == 0) {
                if (sound1) {
                    if (Assets.music[0] != null) Assets.music[0].pause();
                }
            } else {
                Assets.music[0] = Assets.GetMusic(game, actmusic);
                if (Assets.music[0] != null && sound1) {
                    Assets.music[0].setVolume(0.2f);
                    Assets.music[0].play();
                    Assets.music[0].setLoop(true);
                }
            }
        }

        // Channels 1 and 2 are effects. Each frame the world returns a nonzero id, a new sound is
        // started at full volume if effects are on.
        actmusic2 = gameWorld.GetMusic(1);
        if (actmusic2 != 0 && sound2) {
            Assets.music[1] = Assets.GetMusic(game, actmusic2);
            if (Assets.music[1] != null) {
                Assets.music[1].setVolume(1.0f);
                Assets.music[1].play();
            }
        }

        actmusic3 = gameWorld.GetMusic(2);
        if (actmusic3 != 0 && sound2) {
            Assets.music[2] = Assets.GetMusic(game, actmusic3);
            if (Assets.music[2] != null) {
                Assets.music[2].setVolume(1.0f);
                Assets.music[2].play();
            }
        }

        g.drawPixelmap(Assets.GetImage(game, 1, gameWorld.GetBackground()), 0, 0);

        // Each record: [0] next index (0 ends the chain, -1 means exhausted), [1] image, [2] draw
        // mode, [3]..[8] geometry, [9] draw order, [10] last drawPixelmap argument.
        gwitem[0] = gameWorld.GetGameHeroObject(false);
        gwitem[1] = gameWorld.GetGameObject(0);
        gwitem[2] = gameWorld.GetGameAnimObj(0);

        // draw hero, objects and animations merged by their drawing order
        while (gwitem[0][0] != -1 || gwitem[1][0] != -1 || gwitem[2][0] != -1) {
            if (gwitem[0][0] != -1) {
                order = gwitem[0][9];
                arply = 0;
            } else if (gwitem[1][0] != -1) {
                order = gwitem[1][9];
                arply = 1;
            } else {
                order = gwitem[2][9];
                arply = 2;
            }
            for (int kk = arply + 1; kk < 3; kk++)
                if (gwitem[kk][0] != -1) if (order > gwitem[kk][9]) {
                    order = gwitem[kk][9];
                    arply = kk;
                }

            // In mode 0 a [10] above 99 takes the plain position-only draw. All other records use
            // the full draw.
            if (gwitem[arply][2] == 0) {
                if (gwitem[arply][10] > 99)
                    g.drawPixelmap(Assets.GetImage(game, 2, gwitem[arply][1]), gwitem[arply][3], gwitem[arply][4]);
                else
                    g.drawPixelmap(Assets.GetImage(game, 2, gwitem[arply][1]), gwitem[arply][3], gwitem[arply][4], gwitem[arply][5], gwitem[arply][6], gwitem[arply][7], gwitem[arply][8], gwitem[arply][10]);
            } else g.drawPixelmap(Assets.GetImage(game, 2, gwitem[arply][1]), gwitem[arply][3], gwitem[arply][4], gwitem[arply][5], gwitem[arply][6], gwitem[arply][7], gwitem[arply][8], gwitem[arply][10]);

            switch (arply) {
                default:
                    break;
                case 0:
                    // The hero is a single record, so it is marked exhausted once drawn.
                    gwitem[0][0] = -1;
                    break;
                case 1:
                    // The next record is fetched by its index, and a next index of 0 marks the end
                    // of the chain.
                    if (gwitem[1][0] == 0) gwitem[1][0] = -1;
                    else gwitem[1] = gameWorld.GetGameObject(gwitem[1][0]);
                    break;
                case 2:
                    if (gwitem[2][0] == 0) gwitem[2][0] = -1;
                    else gwitem[2] = gameWorld.GetGameAnimObj(gwitem[2][0]);
                    break;
            }
        }

        gmitem = gameWorld.DtShowText();
        if (gmitem[0] != -1) gtitem = gameWorld.GetShowText();
        // Only modes 1 to 4 draw text here.
        if (gmitem[0] > 0 && gmitem[0] < 5)
            g.drawTextEx(gtitem, gmitem[0], gmitem[1]);

        // fadein shifted into the alpha byte gives black at that opacity. Example: 128 gives
        // 0x80000000, half-covered.
        if (this.fadein != 0) g.drawRect(0, 0, 1281, 721, (this.fadein << 24));

        // In a locked room the menu button is replaced by two UI texts.
        if (Assets.nomenu != gameWorld.GetGameRoomPS() - 100)
            g.drawPixelmap(Assets.menu_left, 0, 620);
        else {
            g.setMenuTexts(true);
            g.setMenuTextSz(1.4f);
            g.drawText(gameWorld.GetUIText(22), 20, 60);
            g.drawText(gameWorld.GetUIText(23), 20, 130);
            g.setMenuTexts(false);
            g.setMenuTextSz(1f);
        }
    }

    /**
     * Draws the item held in play centred under the tracked finger. When none is held it asks the
     * world for one just taken.
     */
    private void drawRunningUI() {
        Graphics g = game.getGraphics();

        if (activeitem == -1) activeitem = gameWorld.ItemTaken();

        if (activeitem != -1) {
            if (game.getInput().touchDown(activept)) {
                // A grace counter of 2 means the item is only released after two frames without
                // the finger down. Example: after release it goes 1, then 0, and MaybeDeleteItem
                // runs.
                runctrhelp = 2;
                activex = game.getInput().getTouchX(activept);
                activey = game.getInput().getTouchY(activept);

                gmitem = gameWorld.GetItemObj(activeitem);
                g.drawPixelmap(Assets.GetImage(game, 2, gmitem[1]), activex - gmitem[5] / 2, activey - gmitem[6] / 2, gmitem[3], gmitem[4], gmitem[5], gmitem[6], 100);
            } else {
                if (runctrhelp > 0) runctrhelp--;
                if (runctrhelp == 0) {
                    gameWorld.MaybeDeleteItem(activeitem);
                    activeitem = -1;
                }
            }
        }
    }

    /**
     * Panel top is (5 - rows) * 100 + 100, from 100 for five rows to 500 for one. It always
     * reaches y 711 and has white top, bottom and right edges.
     */
    private void drawMenuBackg(Graphics g, int aff, int tmnitems) {
        int bb;
        bb = (ITEMS_LIST_NUMY - tmnitems) * ITEMS_LIST_WHB + ITEMS_LIST_WHB;

        g.drawRect(0, bb, aff, bb * -1 + 711, Color.BLACK);

        g.drawLine(0, bb, aff, bb, Color.WHITE);
        g.drawLine(0, 711, aff, 711, Color.WHITE);

        g.drawLine(aff, bb, aff, 711, Color.WHITE);
    }

    /**
     * Draws the menu. It repaints the world once when asked, shows a dialog if one is open, and
     * steps the slide-in. It then picks the row count, draws buttons offset by menuwidth so they
     * slide with the panel, and shows help, the image panel, the inventory or the language
     * display.
     */
    private void drawMenuUI(float deltaTime) {
        int cx2, cy2, acti, tmpscl;
        Graphics g = game.getGraphics();
        if (gamerefr) {
            drawWorld(gameWorld);
            gamerefr = false;
        }
        g.setMenuTexts(true);

        // A dialog is drawn over the full panel, and while it is open the slide-in does not
        // advance.
        if (question > 0) {
            ShowQuestion();
            g.setMenuTexts(false);
            return;
        }


        menutick -= deltaTime;
        // Every 0.02 s the width grows 230: 230, 460, 690, 920, 1150. Then menuopen turns true and
        // menutick is parked at 100000.
        if (menutick <= 0) {
            if (menuwidth < MENU_BACKG_WIDTH) {
                menuwidth += MENU_BACKG_WCHANGE;
                menutick = 0.02f;
            } else {
                menutick = 100000f;
                menuopen = true;
            }
        }

        gmitem = gameWorld.GetItemObj(-1);
        // Rows from item count [7]. Example: 11 items give 1 row, 12 give (11/11)+1 = 2, and 23
        // give 3.
        if (gmitem[7] > 0) mnitems = ((gmitem[7] - 1) / (ITEMS_LIST_NUMX)) + 1;
        else mnitems = 1;
        // Full height is used when no slot is installed, or for help or the image panel.
        if (Assets.appType==0)
            if (havegames == 0) mnitems = ITEMS_LIST_NUMY;
        if (help) mnitems = ITEMS_LIST_NUMY;
        if (spcimg) mnitems = ITEMS_LIST_NUMY;

        drawMenuBackg(g, menuwidth, mnitems);

        g.drawPixelmap(Assets.menu_left, menuwidth - 2, 620);

        if (Assets.appType == 0) {
            g.drawPixelmap(Assets.menubuttons, menuwidth - 1130, 630, 0, 0, 1028, 72);
            // Marks the active slot under its button, and slot 0 draws no mark.
            if (Assets.InAssets == 1)
                g.drawPixelmap(Assets.menubuttons, menuwidth - 473, 664, 692, 63, 16, 4);
            else if (Assets.InAssets == 2)
                g.drawPixelmap(Assets.menubuttons, menuwidth - 276, 664, 692, 63, 17, 4);
        } else if (Assets.appType == 1) {
            g.drawPixelmap(Assets.menubuttons, menuwidth - 1130, 630, 0, 0, 560, 72);
            if (Assets.superhelp)//help
                g.drawPixelmap(Assets.menubuttons, menuwidth - 545, 630, 646, 0, 206, 72);
            g.drawPixelmap(Assets.menugames, menuwidth - 320, 615, 0, 0, 299, 91);
        }

        // Unavailable music or sound buttons are blacked out. Otherwise a muted switch gets a
        // cross overlay.
        if (Assets.nomusic) g.drawRect(menuwidth - 940, 630, 104, 72, Color.BLACK);//no music
        else if (!sound1) g.drawPixelmap(Assets.menubuttons, menuwidth - 956, 630, 1148, 0, 42, 72);
        if (Assets.nosound) g.drawRect(menuwidth - 820, 630, 105, 72, Color.BLACK);//no sound
        else if (!sound2) g.drawPixelmap(Assets.menubuttons, menuwidth - 845, 630, 1148, 0, 42, 72);


        if (help) {
            ShowHelp();
        } else if (spcimg) {
            g.drawPixelmap(Assets.GetMoreGames(game), menuwidth - MENU_BACKG_WIDTH, 100, 0, 0, 1148, 512);
            g.drawText(gameWorld.GetUIText(21), menuwidth - 1135, 570);
        } else if (lngsw == 0) {
            cy2 = (ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_Y;
            if (gmitem[0] == -1) {
                // With no items and no installed slot, the install hint replaces the grid, and
                // only once the menu is open.
                if (Assets.appType == 0) if (havegames == 0) {
                    if (menuopen) {
                        gameWorld.PrepareText(101, gameWorld.GetUIText(12));
                        gmitem = gameWorld.DtShowText();
                        gtitem = gameWorld.GetShowText();
                        g.drawTextEx(gtitem, 100, gmitem[1]);
                    }
                    g.setMenuTexts(false);
                    return;
                }
                if (!Assets.noitems) g.drawText(gameWorld.GetUIText(8), menuwidth - 1130, 60 + cy2);
            }
            gmitemR[0] = -1;
            cx2 = ITEMS_LIST_X;
            acti = 0;
            while (gmitem[0] != -1) {
                // Scale in percent fits the larger side into 90 px. Example: 180x90 gives 50, and
                // 60x40 gives 150, capped at 100. A zero side throws, and scale 10 is used
                // instead.
                try {
                    if (gmitem[5] >= gmitem[6])
                        tmpscl = 9000 / gmitem[5];
                    else tmpscl = 9000 / gmitem[6];
                } catch (ArithmeticException e) {
                    tmpscl = 10;
                }
                if (tmpscl > 100) tmpscl = 100;
                // The held item is left out of the grid and copied to gmitemR, so it is drawn
                // after the loop on top of the cells.
                if (acti == activeitem) {
                    if (game.getInput().touchDown(activept)) {
                        gmitemR = gmitem;
                    }
                } else {
                    g.drawPixelmap(Assets.GetImage(game, 2, gmitem[1]), menuwidth + cx2 - MENU_BACKG_WIDTH, cy2, gmitem[3], gmitem[4], gmitem[5], gmitem[6], tmpscl);
                }

                cx2 += ITEMS_LIST_WHB;
                // Wraps after column 11 (x over 1020) and stops after the fifth row (y over 520),
                // so at most 55 items are drawn.
                if (cx2 > ((ITEMS_LIST_NUMX - 1) * ITEMS_LIST_WHB + ITEMS_LIST_X)) {
                    cx2 = ITEMS_LIST_X;
                    cy2 += ITEMS_LIST_WHB;
                    if (cy2 > ((ITEMS_LIST_NUMY - 1) * ITEMS_LIST_WHB + ITEMS_LIST_Y)) break;
                }
                acti++;
                gmitem = gameWorld.GetItemObj(acti);
            }
            if (gmitemR[0] != -1) {//have dragged item to show
                activex = game.getInput().getTouchX(activept);
                activey = game.getInput().getTouchY(activept);

                g.drawPixelmap(Assets.GetImage(game, 2, gmitemR[1]), activex - gmitemR[5] / 2, activey - gmitemR[6] / 2, gmitemR[3], gmitemR[4], gmitemR[5], gmitemR[6], 100);
                // Dragging the item's top edge above the panel top closes the menu.
                if (activey - gmitemR[6] / 2 < (ITEMS_LIST_NUMY - mnitems) * ITEMS_LIST_WHB + ITEMS_LIST_WHB) {
                    state = GameState.Running;
                    menuopen = false;
                }
            }
        } else LangSwitch(deltaTime);

        // Item descriptions are drawn in world text mode at position 1. Help is drawn in menu text
        // mode at 100.
        if (!textshow.equals("") || help) {
            if (!help)
                g.setMenuTexts(false);

            gmitem = gameWorld.DtShowText();

            gtitem = gameWorld.GetShowText();

            if (help) {
                g.drawTextEx(gtitem, 100, gmitem[1]);
            } else
                g.drawTextEx(gtitem, 1, gmitem[1]);
        }
        g.setMenuTexts(false);
    }

    /**
     * Only queues the help text in slot 100. drawMenuUI draws it afterward.
     */
    private void ShowHelp() {
        if (Assets.noitems)
            gameWorld.PrepareText(100, gameWorld.GetUIText(19));
        else
            gameWorld.PrepareText(100, gameWorld.GetUIText(9));
    }

    /**
     * Runs one step of the language display. On its first frame it advances to the next language
     * and reloads the story and UI texts. It then shows the returned name until lngsw runs out.
     */
    private void LangSwitch(float deltaTime) {
        Graphics g;
        String tmpstr;
        g = game.getGraphics();

        // The exact match happens only on the first frame, and the 0.01 nudge keeps the change
        // from repeating.
        if (lngsw == LNGSW_TIME) {
            lngshown = gameWorld.ChangeLanguage("");
            tmpstr = gameWorld.SetLanguage(0, "");
            if (!tmpstr.equals("--")) gameWorld.SetLanguage(1, Assets.LoadLangData(game, tmpstr));
            tmpstr = gameWorld.SetUILanguage(0, "");
            if (tmpstr.equals("**")) tmpstr = "00";
            gameWorld.SetUILanguage(1, Assets.LoadUILangData(game, tmpstr));
            lngsw -= 0.01;
        }

        // Names shorter than 16 characters are drawn further right at x 450.
        if (lngshown.length() < 16)
            g.drawText(lngshown, 450, 570);
        else g.drawText(lngshown, 50, 570);

        lngsw -= deltaTime;
        if (lngsw <= 0) {
            lngsw = 0;
            // If the menu came from a world pause, the image panel returns when the display ends.
            if (menugover) spcimg = true;
        }
    }

    @Override
    public void pause() {
        // Stops playback and saves settings and the active slot's progress, so a later start
        // resumes in the same slot.
        if (sound1) if (Assets.music[0] != null) Assets.music[0].pause();
        if (sound2) {
            if (Assets.music[1] != null && Assets.music[1].playing()) Assets.music[1].stop();
            if (Assets.music[2] != null && Assets.music[2].playing()) Assets.music[2].stop();
        }

        SaveAppState();
        if (InitSpc(1)) Assets.saveTextFile(game, Assets.InAssets + "_gmstate.txt", gameWorld.ExportState(false));
    }

    /**
     * Writes "slot,havegames,music,sound," with 1 or 0 for each switch. Example: "2,3,1,1,". The
     * constructor reads the same order.
     */
    public void SaveAppState() {
        String sttgstr = Integer.toString(Assets.InAssets) + ",";
        sttgstr = sttgstr + Integer.toString(this.havegames) + ",";

        if (sound1) sttgstr = sttgstr + "1,";
        else sttgstr = sttgstr + "0,";
        if (sound2) sttgstr = sttgstr + "1,";
        else sttgstr = sttgstr + "0,";

        Assets.saveTextFile(game, "gmsettgs.txt", sttgstr);
    }

    @Override
    public void resume() {
        // Music resumes only if it is on and a track was playing. Effects are not restarted.
        if (sound1) if (Assets.music[0] != null && actmusic != 0) {
            Assets.music[0].setVolume(0.2f);
            Assets.music[0].play();
            Assets.music[0].setLoop(true);
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Fetches a string from GetwwwGame, with "cs" for caller 1 and "wqx" for any other caller. It
     * returns true only when all fifteen positions 11 to 25 hold the fixed characters tested
     * below. A string shorter than 26 characters makes charAt throw.
     */
    private boolean InitSpc(int caller) {
        String cstr;
        if (caller == 1) {
            cstr = Assets.GetwwwGame("cs");
        } else {
            cstr = Assets.GetwwwGame("wqx");
        }

        if (cstr.charAt(16) != 't') return false;
        if (cstr.charAt(11) != 'g') return false;
        if (cstr.charAt(23) != 'o') return false;
        if (cstr.charAt(15) != 's') return false;
        if (cstr.charAt(13) != 'm') return false;
        if (cstr.charAt(18) != 'l') return false;
        if (cstr.charAt(21) != '.') return false;
        if (cstr.charAt(22) != 'c') return false;
        if (cstr.charAt(20) != 's') return false;
        if (cstr.charAt(14) != 'e') return false;
        if (cstr.charAt(12) != 'a') return false;
        if (cstr.charAt(24) != 'm') return false;
        if (cstr.charAt(25) != '/') return false;
        if (cstr.charAt(17) != 'y') return false;
        if (cstr.charAt(19) != 'u') return false;

        return true;
    }

    enum GameState {
        Running,
        Menu,
        Download
    }

    /**
     * Recovery path: it returns to slot 0 and reloads the world behind the menu.
     */
    public void univException() {
        Assets.InAssets = 0;
        state = GameState.Menu;
        PrepareGame(false);
    }
}
