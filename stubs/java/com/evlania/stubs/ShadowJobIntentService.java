/*
 * STAND-IN for Android's job scheduler: under Robolectric, work queued with
 * JobIntentService.enqueueWork is kept and never run. This shadow, registered for every run and
 * test in robolectric.properties, runs each queued intent through its service's onHandleWork off
 * the main thread, one at a time per service, as the device would.
 */
package com.evlania.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = JobIntentService.class, isInAndroidSdk = false)
public class ShadowJobIntentService {

    private static final Map<String, JobIntentService> sServices = new HashMap<>();
    private static final Map<String, ThreadPoolExecutor> sQueues = new HashMap<>();

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        // jobId is ignored here. JobIntentService itself keeps one job id per component and throws
        // IllegalArgumentException when a different one is given.
        String name = component.getClassName();
        JobIntentService service = sServices.get(name);
        if (service == null || service.getApplication() != context.getApplicationContext()) {
            service = Robolectric.buildService(
                    ReflectionHelpers.loadClass(context.getClassLoader(), name).asSubclass(JobIntentService.class))
                    .create().get();
            sServices.put(name, service);
            ThreadPoolExecutor old = sQueues.put(name,
                    new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
            if (old != null) {
                old.shutdown();
            }
        }
        final JobIntentService worker = service;
        sQueues.get(name).execute(() -> {
            // A RuntimeException from onHandleWork is printed and the queue goes on, whereas on a
            // device it would end the app's process.
            try {
                ReflectionHelpers.callInstanceMethod(worker, "onHandleWork", ClassParameter.from(Intent.class, work));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs the main looper, its clock kept in step with real time, until the queued work, the
     * AsyncTasks and the main looper have all been idle for a while, or until the time is up.
     */
    public static void runUntilSettled(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<ThreadPoolExecutor> executors = new ArrayList<>(sQueues.values());
            executors.add((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            for (ThreadPoolExecutor executor : executors) {
                idle &= executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
            }
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
