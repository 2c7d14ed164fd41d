/*
 * Offsets count from where the move started, so one step moves by x - oldX and y - oldY.
 */
package com.solvonex.translator.extracttranslate.floatball.drag;

/**
 * Hears a FloatBallDragHelper move: each step's previous and new offset, then the end.
 */
public interface DragListener {
    void onDragged(int oldX, int oldY, int x, int y);

    void onDragFinished();
}
