package com.bravolin.sdk;

import com.bravolin.sdk.event.AIMEvent;
import com.bravolin.sdk.event.AIMEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.StandIns;
import stubs.backend.ChatEndpoints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the sdk tests: stand-ins running, the SDK initialised, its events collected; released after. */
public abstract class ImTestSupport {
    private static final java.util.concurrent.atomic.AtomicInteger ACCOUNTS = new java.util.concurrent.atomic.AtomicInteger();
    protected final List<AIMEventMessage> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(AIMEventMessage event) {
        events.add(event);
    }

    @Before
    public void startSdk() {
        StandIns.start();
        EventBus.getDefault().register(this);
        AIMManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void releaseSdk() {
        EventBus.getDefault().unregister(this);
        AIMManager.getInstance().releaseSDK();
    }

    /** Runs the main looper (real time passing for the threads) until the condition holds. */
    public static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the threads and the main looper run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    protected AIMEventMessage find(int event, Integer code) {
        for (AIMEventMessage m : events)
            if (m.getEvent() == event && (code == null || code == m.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, Integer.MIN_VALUE)))
                return m;
        return null;
    }

    /** The first event of this id (and code, when given) posted, waiting for it. */
    protected AIMEventMessage await(int event, Integer code) {
        until(() -> find(event, code) != null, 8000);
        AIMEventMessage m = find(event, code);
        assertNotNull(m);
        return m;
    }

    /** A chat / IM account of its own for each test. */
    protected static String newAccount(String token) {
        String uid = String.valueOf(600000 + ACCOUNTS.incrementAndGet());
        ChatEndpoints.addUser(StandIns.backend(), uid, token);
        return uid;
    }

    /** Connects as uid and waits for the IM and AV logins. */
    protected void connect(String uid, String token) {
        AIMManager.getInstance().connectIMServer(uid, token);
        await(10003, 0);
        await(10010, 0);
    }
}
