/*
 * Keeps seek settings in a PureMVC proxy. The seek count (default 3) and the admire-retry counter
 * live in memory, while the latest stop time and the punish flag persist through AFDBConfigUtils
 * under seek_ keys. The config helper is created in onRegister, so the persisted accessors need
 * the proxy registered first.
 */
package com.x.dauglas.atfirstsight.main.models.seek;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBConfigUtils;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class SeekData extends Proxy {

    public static final String NAME = "AFSeekData";

    protected AFDBConfigUtils _config;
    protected int _seekCount = 3;
    protected int _seekAdmireRetry = 0;

    public SeekData() {
        super(NAME, null);
    }

    /**
     * Registration goes through AFBranch rather than constructing this class here.
     */
    public static void register() {
        AFBranch.get().registerSeekData();
    }

    @Override
    public void onRegister() {
        super.onRegister();
        _config = new AFDBConfigUtils(AFFacade.getContext());
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public int getSeekCount() {
        return _seekCount;
    }

    public void setSeekCount(int seekCount) {
        _seekCount = seekCount;
    }

    public int getSeekAdmireRetry() {
        return _seekAdmireRetry;
    }

    public void setSeekAdmireRetry(int seekAdmireRetry) {
        _seekAdmireRetry = seekAdmireRetry;
    }

    public void incrementSeekAdmireRetry() {
        _seekAdmireRetry++;
    }

    public void setLatestStopTime(long stopTime) {
        _config.config("seek_LatestStopTime", stopTime);
    }

    public long getLatestStopTime() {
        return _config.getLong("seek_LatestStopTime");
    }

    public void setPunishOn(boolean on) {
        _config.config("seek_PunishOn", on);
    }

    public boolean isPunishOn() {
        return _config.getBoolean("seek_PunishOn");
    }

    public long getBreakRuleLimit() {
        // Two minutes in milliseconds: 2*60*1000 = 120000.
        return 2 * 60 * 1000;
    }

    public long getMaxPunishTime() {
        // Fifteen minutes in milliseconds: 15*60*1000 = 900000.
        return 15 * 60 * 1000;
    }
}
