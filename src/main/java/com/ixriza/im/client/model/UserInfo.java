package com.ixriza.im.client.model;

import com.ixriza.im.client.message.GameExtra;

public class UserInfo {
    public String uid;
    public String name;
    public String portrait;
    // The game's JSON text; ChatManager parses it into gameExtra.
    public String extra;
    public GameExtra gameExtra;
}
