package com.zenratec.herow;

import android.app.Application;

/**
 * The host application of the herow tests: like the app's own Application, it initializes the SDK
 * from onCreate, the only place initContext accepts.
 */
public class HerowTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HerowInitializer.getInstance().initContext(this);
    }
}
