package com.selmerix.tiptop;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.function.ThrowingRunnable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub backend once for all tests and points the apps' one setting at it. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /**
     * Registered for every test in robolectric.properties. On a device SystemClock.sleep on a worker thread waits
     * (App A's notice ticker sleeps 3 s a title in a loop that ends only with its page); Robolectric only moves its clock, which turns
     * such a loop into a spin that floods the main looper. Each test's app process ends when the next test starts,
     * and the threads still sleeping here stop for good.
     */
    @Implements(SystemClock.class)
    public static class DeviceSleepClock extends ShadowPausedSystemClock {
        static final Set<Thread> SLEEPERS = ConcurrentHashMap.newKeySet();
        static final Set<Thread> ENDED = ConcurrentHashMap.newKeySet();

        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
                return;
            }
            SLEEPERS.add(Thread.currentThread());
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // woken to end with the process
            }
            while (ENDED.contains(Thread.currentThread())) {
                // The process has ended: the thread stays parked. An exception here would reach the crash
                // reporter's handler, which ends the whole JVM.
                Thread.interrupted();
                LockSupport.park();
            }
        }

        static void endProcess() {
            for (Thread thread : SLEEPERS) {
                ENDED.add(thread);
                thread.interrupt();
            }
            SLEEPERS.clear();
        }
    }

    public static synchronized StubServer server() {
        DeviceSleepClock.endProcess();
        // FileProvider keeps the folders it has read for the whole JVM; each test's app has its own data folder.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("tiptop.server", server.baseUrl());
        return server;
    }

    /** Points the apps at a server that answers nothing: a request stays open until it is closed. */
    static ServerSocket silentServer() throws IOException {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        silent.setSoTimeout(10000);
        System.setProperty("tiptop.server", "http://127.0.0.1:" + silent.getLocalPort());
        return silent;
    }

    /**
     * Runs the steps and gives the worker threads half a second more; fails if one of them died of an uncaught
     * exception meanwhile (on a device that ends the app).
     */
    static void noWorkerDies(ThrowingRunnable steps) throws Throwable {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> deaths = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> deaths.add(e));
        try {
            steps.run();
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", deaths.toString());
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads and hop to the UI. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The texts a person sees in a view tree, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
