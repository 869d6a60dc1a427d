/*
 * Turns the view's touch and key callbacks into the polled Input model. Each touch updates the
 * position and down state of each pointer, and each press or release is appended to a list that
 * getTouchEvents hands over whole and then replaces. Positions are scaled from view pixels to
 * width by height units. The listeners run on the main thread, as does the frame loop in
 * MainGameIm, so appends and swaps never overlap.
 */
package com.seltanix.androidgames.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import com.seltanix.androidgames.framework.Input;

import java.util.ArrayList;
import java.util.List;

/** Reads the view's touches, scaled into the frame buffer's units, and its keys. */
public class InputIm implements Input, View.OnTouchListener, View.OnKeyListener {
    /**
     * Pointer IDs 0 to 9 are tracked, and higher IDs are dropped.
     */
    static final int MAX_POINTERS = 10;

    final int width, height;
    final boolean[] down = new boolean[MAX_POINTERS];
    final int[] touchX = new int[MAX_POINTERS];
    final int[] touchY = new int[MAX_POINTERS];
    List<TouchEvent> touchEvents = new ArrayList<>();
    List<KeyEvent> keyEvents = new ArrayList<>();

    /**
     * Registers itself on the view and takes focus, since key events reach only the focused view.
     */
    public InputIm(View view, int width, int height) {
        this.width = width;
        this.height = height;
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every pointer's position is refreshed on every event, so moves update getTouchX and
        // getTouchY without adding an event. For example, on a 640-pixel-wide view x 320 becomes
        // 320 * 1280 / 640 = 640; the math is done in float and the cast truncates it.
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointer = event.getPointerId(i);
            if (pointer >= MAX_POINTERS) continue;
            touchX[pointer] = (int) (event.getX(i) * width / view.getWidth());
            touchY[pointer] = (int) (event.getY(i) * height / view.getHeight());
        }
        // The pointer that changed state is the one at the action index; move actions match no
        // case and fall through the switch.
        int pointer = event.getPointerId(event.getActionIndex());
        if (pointer >= MAX_POINTERS) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                down[pointer] = true;
                addTouchEvent(TouchEvent.TOUCH_DOWN, pointer);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // A cancelled gesture counts as a release, so no pointer stays marked as down.
            case MotionEvent.ACTION_CANCEL:
                down[pointer] = false;
                addTouchEvent(TouchEvent.TOUCH_UP, pointer);
                break;
        }
        // Consuming the event keeps the later move and up events of the gesture arriving.
        return true;
    }

    private void addTouchEvent(int type, int pointer) {
        // The event takes the position just stored for that pointer, which is where it went down
        // or came up.
        TouchEvent touchEvent = new TouchEvent();
        touchEvent.type = type;
        touchEvent.pointer = pointer;
        touchEvent.x = touchX[pointer];
        touchEvent.y = touchY[pointer];
        touchEvents.add(touchEvent);
    }

    @Override
    public boolean onKey(View view, int keyCode, android.view.KeyEvent event) {
        // Only presses are recorded, auto-repeats included, since a repeat also arrives as
        // ACTION_DOWN.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            KeyEvent keyEvent = new KeyEvent();
            keyEvent.type = KeyEvent.KEY_DOWN;
            keyEvent.keyCode = keyCode;
            keyEvents.add(keyEvent);
        }
        // Returning false leaves the key unconsumed, so the activity's own handling still runs.
        return false;
    }

    @Override
    public List<TouchEvent> getTouchEvents() {
        // Hands the filled list to the caller and starts a new one. Each event is returned once,
        // and a second call with no input in between gets an empty list.
        List<TouchEvent> events = touchEvents;
        touchEvents = new ArrayList<>();
        return events;
    }

    @Override
    public List<KeyEvent> getKeyEvents() {
        List<KeyEvent> events = keyEvents;
        keyEvents = new ArrayList<>();
        return events;
    }

    @Override
    public boolean touchDown(int pointer) {
        // pointer must be 0 to 9. down is true from a press until its release or cancel.
        return down[pointer];
    }

    @Override
    public int getTouchX(int pointer) {
        return touchX[pointer];
    }

    @Override
    public int getTouchY(int pointer) {
        return touchY[pointer];
    }
}
