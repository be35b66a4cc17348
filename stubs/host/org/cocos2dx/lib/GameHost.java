/*
 * Stand-in for the engine's host: the program's start. It runs GameSession under Robolectric, the
 * Android host, and exits with its result (Robolectric leaves threads running).
 */
package org.cocos2dx.lib;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class GameHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
