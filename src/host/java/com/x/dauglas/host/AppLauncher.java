package com.x.dauglas.host;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.views.logins.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

/**
 * The start: the backend stand-in on its default ports, then the app in its host, Robolectric.
 * It prints what the screen shows once the login screen is up, and saves a screenshot to
 * target/screen.png. Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend("src/main/assets", "src/main/res/values/settings.xml");
        int[] ports = backend.start(Integer.getInteger("backend.http.port", 18080),
                Integer.getInteger("backend.thrift.port", 18090), Integer.getInteger("backend.push.port", 18100));
        System.out.println("backend stand-in on 127.0.0.1: http " + ports[0] + ", thrift " + ports[1] + ", push " + ports[2]);
        try {
            AppHost host = new AppHost().start();
            boolean shown = host.waitFor(() -> AFFacade.get().hasMediator(LoginView.NAME)
                    && host.find(R.id.login_login_button) != null, 15000);
            host.step(500);
            System.out.println(shown ? "The screen shows:" : "The login screen did not come up; the screen shows:");
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            File png = new File("target/screen.png");
            host.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
