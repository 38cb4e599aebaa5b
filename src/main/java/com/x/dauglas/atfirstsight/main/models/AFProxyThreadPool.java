package com.x.dauglas.atfirstsight.main.models;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the calling thread. AFFacade.sendAsyncNotification looks it up by NAME.
 */
public class AFProxyThreadPool extends Proxy {

    public static final String NAME = "AFRemoteServerProxy";

    private final ExecutorService _executor = Executors.newCachedThreadPool();

    public AFProxyThreadPool() {
        super(NAME, null);
    }

    public void request(Runnable runnable) {
        _executor.execute(runnable);
    }
}
