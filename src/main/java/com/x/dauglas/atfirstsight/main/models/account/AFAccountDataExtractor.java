/*
 * Loads a bundled raw config resource into the account store when registered as a framework
 * mediator. The constructor takes the resource ID, and onRegister reads that resource with
 * readFileFromRaw and passes the text to AFAccountData.inputConfigFromString. On success it marks
 * the store as configured; on failure the mediator removes itself.
 */
package com.x.dauglas.atfirstsight.main.models.account;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFAccountDataExtractor extends Mediator
{
    public static final    String NAME = "AccountDataExtractor";

    /**
     * onRegister replaces this with the production config when it matches neither known raw
     * config.
     */
    protected              int    _resourceID;

    /**
     * Registration goes through AFBranch, while removal works directly on the facade by NAME.
     */
    public static void register() {
        AFBranch.get().registerAccountDataExtractor();
    }

    public static void remove() {
        AFFacade.get().removeMediator(NAME);
    }

    public AFAccountDataExtractor(int resourceID) {
        super(NAME, null);
        _resourceID = resourceID;
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
        String ver;
        // Any ID other than the two known raw configs falls back to the production config, so an
        // unknown ID still loads that resource.
        switch (_resourceID) {
            case R.raw.config_production:
                ver = "Production config.";
                break;
            case R.raw.config_adhoc:
                ver = "AD-HOC config.";
                break;
            default:
                _resourceID = R.raw.config_production;
                ver = "default config.";
                break;
        }
        String content = readFileFromRaw(_resourceID);
        AFAccountData accountData = AFFacade.getAccountData();
        // Even on a false result, some lines may already be stored, because inputConfigFromString
        // applies valid lines as it goes.
        if (!accountData.inputConfigFromString(content)) {
            remove();
        } else {
            accountData.setConfigServer(true);
            accountData.printProfile();
            LogUtils.w("use branch " + ver);
        }
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": remove");
    }

    /**
     * Returns null when there is no context, the ID is negative, or opening or reading fails;
     * errors are logged, not thrown. The resource is read with one read call into a buffer of
     * available() bytes and then decoded as UTF-8.
     */
    public String readFileFromRaw(final int resourceId) {
        Context context = AFFacade.getContext();
        if (context == null) {
            return null;
        }
        if (resourceId < 0) {
            return null;
        }
        String str = null;
        InputStream in = null;

        try {
            in = context.getResources().openRawResource(resourceId);

            int length = in.available();
            byte [] buffer = new byte[length];

            in.read(buffer);

            str = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        } finally {
            // The stream is closed even after a read error, and a failure to close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
            }
        }

        return str;
    }
}
