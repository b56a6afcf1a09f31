package net.valrenex.newtslwallet;

import org.junit.Test;

public class IntroActivityTest extends WalletTestBase {
    @Test
    public void launcherWithoutSessionOpensLogin() {
        launch(IntroActivity.class);
        follow(LoginActivity.class);
    }
}
