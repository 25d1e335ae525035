package org.cocos2dx.platform;

/**
 * One message from Lua: the Lua callback handle (0 for none) and the params string (the id is the Message's).
 */
public class LuaMsgModel {

    private final int luaCallback;
    private final String args;

    public LuaMsgModel(int msgId, int luaCallback, String args) {
        this.luaCallback = luaCallback;
        this.args = args;
    }

    public int getLuaCallback() {
        return luaCallback;
    }

    public String getArgs() {
        return args;
    }
}
