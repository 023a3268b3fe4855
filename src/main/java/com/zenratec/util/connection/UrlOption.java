package com.zenratec.util.connection;

import com.zenratec.util.connection.Url.UrlType;

/**
 * Class qui permet de retourner la {@link UrlRoot} par defaut qui sera utilise pour faire les appels
 * 
 */
public class UrlOption {

  /**
   * Holds only the first options created; later initInstance arguments are ignored.
   */
  private static UrlOption INSTANCE;

  private UrlType defaultType;
  private final boolean urlTypeCouldBeManuallyChanged;

  protected UrlOption(UrlType defaultType, boolean urlTypeCouldBeManuallyChanged) {
    this.defaultType = defaultType;
    this.urlTypeCouldBeManuallyChanged = urlTypeCouldBeManuallyChanged;
  }

  /**
   * Defaults to PROD, with the type allowed to be changed manually.
   */
  public static UrlOption initInstance() {
    return initInstance(UrlType.PROD, true);
  }

  /**
   * Only the first call builds the instance. A later call with other arguments still returns the
   * first one unchanged.
   */
  public static UrlOption initInstance(UrlType defaultType, boolean urlTypeCouldBeManuallyChanged) {
    if (INSTANCE == null) {
      INSTANCE = new UrlOption(defaultType, urlTypeCouldBeManuallyChanged);
    }
    return INSTANCE;
  }

  /**
   * Throws IllegalArgumentException until initInstance has run once.
   */
  public static UrlOption getInstance() {
    if (INSTANCE == null) {
      throw new IllegalArgumentException("You must initialize this object using @initInstance when your application starts");
    }
    return INSTANCE;
  }

  /**
   * Set the default url type for this application
   * 
   * @param defaultType
   */
  public void updateUrlDefaultType(UrlType defaultType) {
    this.defaultType = defaultType;
  }

  /**
   * Recupere l'instance par defaut de l'object {@link UrlType}
   * 
   * @return {@link UrlType} par defaut
   */
  public UrlType getUrlDefaultType() {
    return defaultType;
  }

  /**
   * Get if the {@link UrlType} could be manually change in settings
   *
   * @return true by default
   */
  public boolean urlTypeCouldBeManuallyChanged() {
    return urlTypeCouldBeManuallyChanged;
  }

  /**
   * Recupere la {@link UrlRoot} associe a l'{@link UrlType} par defaut
   * 
   * @return {@link UrlRoot} par defaut
   */
  public UrlRoot getDefaultUrl() {
    return UrlManager.INSTANCE.obtain(defaultType);
  }

  /**
   * Recupere la {@link UrlRoot} associe a l'{@link UrlType} par defaut pour les multimedia
   *
   * @return {@link UrlRoot} par defaut
   */
  public UrlRoot getDefaultMultimediaUrl() {
    return UrlManager.INSTANCE.obtainMultimedia(defaultType);
  }

  @Override
  public String toString() {
    return defaultType + ":" + getDefaultUrl();
  }

}
