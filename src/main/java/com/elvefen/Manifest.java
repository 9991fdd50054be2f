package com.elvefen;

@SuppressWarnings("ConstantName")
public final class Manifest {

  /**
   * Lowercase name mirrors android.Manifest.permission, so references read
   * Manifest.permission.NAME.
   */
  public static final class permission {
    /**
     * Permission that allows dynamically registered receivers to register without exported
     * specified.
     */
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION =
        "brirelix.android.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }

}
