/*
 * Declares what screens ask of the running game: drawing, input, screen switching, files and
 * assets, the start link's query and opening a web page.
 */
package com.seltanix.androidgames.framework;

import android.content.res.AssetManager;

import java.io.File;

public interface Game {
    Graphics getGraphics();

    Input getInput();

    void setScreen(Screen screen);

    File getFilesDir();

    AssetManager getAssetMng();

    /** The query of the Intent that started the app, once; after that, and without one, "". */
    String GetIntentQ();

    void LaunchBrowser(String url);
}
