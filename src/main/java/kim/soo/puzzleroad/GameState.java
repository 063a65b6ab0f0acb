/*
 * States that GameView, Board and Sprite switch between to route updates, drawing and touches.
 */
package kim.soo.puzzleroad;

public enum  GameState {
    title, playing, personMovin, dialog, personMovingHole, dialogHole
}
