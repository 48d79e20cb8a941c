// Stand-in for RainbowChat's friend-request answer body (no registry serves it); the app only passes it on.
package com.x52im.rainbowchat.im.dto;

public class CMDBody4ProcessFriendRequest {
}
