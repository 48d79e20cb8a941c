// Stand-in for the com.vc P2P library's settings (no registry serves it): the voice-signalling server.
package com.vc.core;

public class VcConstants {
    public static String SERVER_IP = "127.0.0.1";
    public static int SERVER_PORT = 9905;
}
