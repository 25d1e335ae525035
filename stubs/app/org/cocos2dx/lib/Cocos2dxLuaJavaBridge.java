/*
 * Stand-in for the Cocos2d-x Lua bridge. No Lua VM runs here: each call that would reach a Lua
 * function is kept and printed, so the host runner and the tests can read what Lua receives.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /** What Lua received, one "callback: value" entry per call, oldest first. */
    public static final List<String> calls = new ArrayList<String>();

    /** Lua function handles released so far. */
    public static final List<Integer> released = new ArrayList<Integer>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        calls.add(luaFunctionId + ": " + value);
        System.out.println("Lua " + luaFunctionId + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        System.out.println("Lua release " + luaFunctionId);
        return 0;
    }
}
