// Stand-in for MobileIMSDK's settings (no registry serves MobileIMSDK): the IM server the client stand-in talks to.
package net.openmob.mobileimsdk.android.conf;

public class ConfigEntity {
    public static String serverIP = "127.0.0.1";
    public static int serverUDPPort = 9903;
}
