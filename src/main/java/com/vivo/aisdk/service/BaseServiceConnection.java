package com.vivo.aisdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.aisdk.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The binding to one on-device service (package and action): requests waiting for a reply are
 * kept by serial, and requests made before the service is ready are queued and sent when it says
 * it is (notifyServiceReady).
 */
public abstract class BaseServiceConnection<T> implements ServiceConnection {
    protected final AtomicBoolean connected = new AtomicBoolean();
    protected final BindHelper bindHelper = new BindHelper();
    protected final PendingQueue pendingQueue = new PendingQueue();
    private final Map<Integer, T> waiting = new ConcurrentHashMap<>();
    private final AtomicInteger serials = new AtomicInteger();
    private Context context;
    private String packageName;
    private String action;

    public void init(Context context, String packageName, String action) {
        this.context = context;
        this.packageName = packageName;
        this.action = action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAction() {
        return action;
    }

    protected abstract String getTag();

    /** Keeps the request until its reply comes; returns the serial the reply will carry. */
    protected int registerRequest(T request) {
        int serial = serials.incrementAndGet();
        waiting.put(serial, request);
        return serial;
    }

    /** The request a reply with this serial answers (it is no longer kept), or null. */
    public T getRequest(int serial) {
        return waiting.remove(serial);
    }

    public void bindService() {
        bindHelper.canBind();
    }

    public void unbindService() {
        bindHelper.unbind();
    }

    public void release() {
        try {
            onRelease();
        } catch (RemoteException e) {
            Logger.error(getTag(), "release error", e);
        }
    }

    protected void onRelease() throws RemoteException {
        unbindService();
        pendingQueue.clear();
        waiting.clear();
    }

    public void notifyServiceReady() {
        Logger.info(getTag(), "service ready");
        pendingQueue.flush();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected.set(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected.set(false);
    }

    /** Binds to the service when not bound yet. */
    protected final class BindHelper {
        private volatile boolean bound;

        /** True when bound, or when binding has now started. */
        public synchronized boolean canBind() {
            if (!bound && context != null) {
                Intent intent = new Intent(getAction()).setPackage(getPackageName());
                bound = context.bindService(intent, BaseServiceConnection.this, Context.BIND_AUTO_CREATE);
            }
            return bound;
        }

        synchronized void unbind() {
            if (bound) {
                bound = false;
                connected.set(false);
                context.unbindService(BaseServiceConnection.this);
            }
        }
    }

    /** Requests waiting for the service to be ready. */
    protected final class PendingQueue {
        private final List<PendingRequest<T>> queue = new ArrayList<>();

        public synchronized void add(T request, PendingRequest<T> pending) {
            queue.add(pending);
        }

        synchronized void clear() {
            queue.clear();
        }

        void flush() {
            List<PendingRequest<T>> ready;
            synchronized (this) {
                ready = new ArrayList<>(queue);
                queue.clear();
            }
            for (PendingRequest<T> pending : ready) {
                pending.run();
            }
        }
    }
}
