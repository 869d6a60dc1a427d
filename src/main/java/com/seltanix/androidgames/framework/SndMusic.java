/*
 * Controls one music track, including looping and volume; clear frees the player.
 */
package com.seltanix.androidgames.framework;

public interface SndMusic {
    void play();

    void pause();

    void stop();

    boolean playing();

    void setLoop(boolean looping);

    void setVolume(float volume);

    /** Frees the player. */
    void clear();
}
