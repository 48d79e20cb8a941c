package com.bravolin.sdk.rainbowchat.utils;

/**
 * A file or short video sent in a chat message; carried as its JSON.
 */
public class FileMeta {
}
