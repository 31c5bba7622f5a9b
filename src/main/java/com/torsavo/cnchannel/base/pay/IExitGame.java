/*
 * A single callback, run when the game is to exit.
 */
package com.torsavo.cnchannel.base.pay;

public interface IExitGame {
    void onExitGame();
}
