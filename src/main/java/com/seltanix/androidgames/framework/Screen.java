/*
 * Base of each game screen. The frame loop calls update and then present once per frame, and the
 * activity and setScreen call pause, resume and dispose around that loop.
 */
package com.seltanix.androidgames.framework;

public abstract class Screen {
    protected final Game game;

    public Screen(Game game) {
        this.game = game;
    }

    /** Returns true when the frame spent its time loading, so that time is not handed on. */
    public abstract boolean update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
