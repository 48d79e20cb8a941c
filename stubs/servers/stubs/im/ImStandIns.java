// Starts the IM-side stand-ins (chat server, IM relay, voice relay, home device) for tests and the start.
package stubs.im;

import stubs.backend.BackendServer;
import stubs.backend.ChatEndpoints;
import stubs.device.DeviceProtocol;
import stubs.device.HomeDevice;

import java.io.IOException;

/**
 * Starts the IM side of the stand-ins (once): the chat server's register/login on the back end, the IM relay, the
 * voice relay and the home device (online, answering through DeviceProtocol), and points the app at them
 * (go7.chatUrl, go7.imHost, go7.imPort, go7.avHost, go7.avPort).
 */
public final class ImStandIns {
    private static ImRelay imRelay;
    private static VoiceRelay voiceRelay;
    private static HomeDevice device;

    private ImStandIns() {
    }

    public static synchronized void start(BackendServer backend) {
        if (imRelay != null) return;
        try {
            ChatEndpoints.install(backend);
            imRelay = new ImRelay((uid, token) -> ChatEndpoints.checkToken(backend, uid, token));
            voiceRelay = new VoiceRelay();
            System.setProperty("go7.chatUrl", backend.baseUrl() + ChatEndpoints.ROOT);
            System.setProperty("go7.imHost", "127.0.0.1");
            System.setProperty("go7.imPort", String.valueOf(imRelay.port()));
            System.setProperty("go7.avHost", "127.0.0.1");
            System.setProperty("go7.avPort", String.valueOf(voiceRelay.port()));
            ChatEndpoints.addUser(backend, HomeDevice.UID, HomeDevice.TOKEN);
            device = new HomeDevice(HomeDevice.UID, HomeDevice.TOKEN, imRelay.port(), voiceRelay.port());
            DeviceProtocol.install(device);
            device.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ImRelay imRelay() {
        return imRelay;
    }

    public static VoiceRelay voiceRelay() {
        return voiceRelay;
    }

    public static HomeDevice device() {
        return device;
    }
}
