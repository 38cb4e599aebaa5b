/*
 * Wraps AFDBStatConfigUtils as a persisted collection of statistic message strings. Callers read
 * and remove them one at a time with getFirst and deleteFirst, or remove them individually or all
 * at once. Registering creates the store and calls AFBranch's registerStatManager, and removal
 * drops the mediator named "statistic_manager".
 */
package com.x.dauglas.atfirstsight.main.models;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBStatConfigUtils;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFProxyStatistic extends Proxy {

    public static final String NAME = "AFProxyStatistic";
    private AFDBStatConfigUtils _config;

    public AFProxyStatistic() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _config = new AFDBStatConfigUtils(AFFacade.getContext());

        AFBranch.get().registerStatManager();
    }

    @Override
    public void onRemove() {
        super.onRemove();

        AFFacade.get().removeMediator("statistic_manager");
    }

    public void printStatInfo() {
        _config.print();
    }

    public String getFirst() {
        return _config.getFirst();
    }

    public void deleteFirst() {
        _config.deleteFirst();
    }

    public void deleteAll() {
        _config.clear();
    }

    public void addMessage(String msg) {
        _config.config(msg);
    }

    public void deleteMessage(String msg) {
        _config.delete(msg);
    }

}
