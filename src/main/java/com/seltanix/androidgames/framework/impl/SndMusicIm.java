/*
 * Drives one MediaPlayer, which either constructor prepares synchronously, so it can start at
 * once. The prepared flag keeps playing() and pause() away from a player that has been stopped or
 * released.
 */
package com.seltanix.androidgames.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.seltanix.androidgames.framework.SndMusic;

import java.io.FileDescriptor;
import java.io.IOException;

public class SndMusicIm implements SndMusic {
    final MediaPlayer mediaPlayer = new MediaPlayer();
    // false once stopped or cleared: callers may still ask playing() and pause() then
    boolean prepared;

    public SndMusicIm(AssetFileDescriptor assetDescriptor) throws IOException {
        // The asset is a slice of the package file, so the offset and length pick out the track.
        // The descriptor is closed once the source is set.
        mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
        assetDescriptor.close();
        // prepare blocks until the track is ready, and any failure surfaces as the constructor's
        // IOException.
        mediaPlayer.prepare();
        prepared = true;
    }

    public SndMusicIm(FileDescriptor fileDescriptor) throws IOException {
        mediaPlayer.setDataSource(fileDescriptor);
        mediaPlayer.prepare();
        prepared = true;
    }

    @Override
    public void play() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        // Guarded by playing(), so pausing after stop or clear does nothing.
        if (playing()) mediaPlayer.pause();
    }

    @Override
    public void stop() {
        // After stop, the player must be prepared again before it can start, and playing() reports
        // false without querying it.
        mediaPlayer.stop();
        prepared = false;
    }

    @Override
    public boolean playing() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void setLoop(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void clear() {
        mediaPlayer.release();
        prepared = false;
    }
}
