package org.cocos2dx.platform;

/**
 * One message from Lua: its id, the Lua callback handle (0 for none) and the params string.
 */
public class LuaMsgModel {

    private final int msgId;
    private final int luaCallback;
    private final String args;

    public LuaMsgModel(int msgId, int luaCallback, String args) {
        this.msgId = msgId;
        this.luaCallback = luaCallback;
        this.args = args;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getLuaCallback() {
        return luaCallback;
    }

    public String getArgs() {
        return args;
    }
}
