package app.cre.ru.cre;

/** Wrapper class for AndroidManifest.xml */
public final class Manifest {
  public
  // Manifest permissions:
  static final class permission {
    /**
     * Permission name built on this package's name for cloud-to-device messages.
     */
    public static final String C2D_MESSAGE = "app.cre.ru.cre.permission.C2D_MESSAGE";
  }
}
