/*
 * Sets up the app process at start and gives the navigation library its React Native host.
 * onCreate loads native libraries, starts Crashlytics through Fabric, and initializes and
 * synchronizes the Herow SDK through HerowInitializer. It also stores the instance in a static
 * field that other classes read through getInstance; TwilioMessagingService uses it for resources
 * and context. createReactGateway builds the host with index as the JS entry module and with the
 * package list from createAdditionalReactPackages, which delegates to getPackages. Debug mode
 * follows BuildConfig.DEBUG.
 */
package com.milaza;

import br.com.dopaminamob.gpsstate.GPSStatePackage;

import co.apptailor.googlesignin.RNGoogleSigninPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.adjust.nativemodule.AdjustPackage;
import com.agontuk.RNFusedLocation.RNFusedLocationPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.apsl.versionnumber.RNVersionNumberPackage;
import com.babisoft.ReactNativeLocalization.ReactNativeLocalizationPackage;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.util.connection.Url;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.github.wumke.RNLocalNotifications.RNLocalNotificationsPackage;
import com.idehub.GoogleAnalyticsBridge.GoogleAnalyticsBridgePackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.levelasquez.androidopensettings.AndroidOpenSettingsPackage;
import com.masteratul.RNAppstoreVersionCheckerPackage;
import com.oblador.shimmer.RNShimmerPackage;
import com.react.rnspinkit.RNSpinkitPackage;
import com.reactlibrary.RNConnecthingsPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.reactnativenavigation.react.ReactGateway;
import com.rhaker.reactnativesmsandroid.RNSmsAndroidPackage;
import com.smixx.fabric.FabricPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.milaza.tsNative.MilaZaPackage;
import com.wix.interactable.Interactable;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;

import org.pgsqlite.SQLitePluginPackage;
import org.reactnative.camera.RNCameraPackage;

import tech.bam.RNBatchPush.RNBatchPackage;

public class MainApplication extends NavigationApplication {

  /**
   * Set in onCreate, so getInstance returns null until the application has been created.
   */
  private static MainApplication instance;

  public static MainApplication getInstance() {
    return instance;
  }
		
  @Override
  public void onCreate() {
    super.onCreate();
    // The instance is stored before the SDK setup below, so getInstance already works for anything
    // those calls trigger.
    instance = this;
    // Loads the native libraries React Native depends on; false turns off native exopackage
    // loading.
    SoLoader.init(this, false);
    // Crashlytics has to be attached here, at process start, to catch crashes in everything that
    // runs afterwards.
    Fabric.with(this, new Crashlytics());
    Url.UrlType urlType = Url.UrlType.PROD;
    // Uses production endpoints whatever BuildConfig.TSZenratecIsPreprod says. The ID and key
    // come from BuildConfig. synchronize is called only after initApp has been given them.
    HerowInitializer.getInstance().initContext(this).initUrlType(urlType)
          .initApp(BuildConfig.TSZenratecID, BuildConfig.TSZenratecAPIKey).synchronize();
  }

  @Override
  protected ReactGateway createReactGateway() {
    // The anonymous subclass changes only the JS entry module; the debug flag and the package list
    // are passed to the constructor.
    NavigationReactNativeHost host = new NavigationReactNativeHost(this, isDebug(), createAdditionalReactPackages()) {
      @Override
      protected String getJSMainModuleName() {
        // The JavaScript bundle is resolved from the module named index, so renaming the JS entry
        // file means changing this string.
        return "index";
      }
    };
    // The host and the gateway get the same isDebug value, so they agree on whether to use
    // developer support.
    return new ReactGateway(this, isDebug(), host);
  }

  @Override
  public boolean isDebug() {
    // With DEBUG false, as in the shown BuildConfig, React Native runs the bundled JavaScript
    // instead of fetching it from a development server.
    return BuildConfig.DEBUG;
  }

  /**
   * Each call creates new package instances. To expose another native module to JavaScript, add
   * its package here. Arrays.asList returns a fixed-size list, so callers cannot add or remove
   * packages from it.
   */
  protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new MilaZaPackage(),
        new Interactable(),
        new ReactNativeLocalizationPackage(),
        new LinearGradientPackage(),
        new SQLitePluginPackage(),
        new MapsPackage(),
        new RNSmsAndroidPackage(),
        new FBSDKPackage(),
        new RNGoogleSigninPackage(),
          new GPSStatePackage(),
          new FabricPackage(),
          new RNSpinkitPackage(),
          new AndroidOpenSettingsPackage(),
          new AdjustPackage(),
          new RNVersionNumberPackage(),
        new RNConnecthingsPackage(),
        new RNAppstoreVersionCheckerPackage(),
        new RNDeviceInfo(),
          new RNCameraPackage(),
        new GoogleAnalyticsBridgePackage(),
        new RNShimmerPackage(),
        new RNFusedLocationPackage(),
          new RNGestureHandlerPackage(),
          new ImagePickerPackage(),
          new RNBatchPackage(),
          new NetInfoPackage(),
          new RNCWebViewPackage(),
          new RNLocalNotificationsPackage()
      );
  }

  @Override
  public List<ReactPackage> createAdditionalReactPackages() {
    // The navigation host gets exactly the list from getPackages.
    return getPackages();
  }

}
