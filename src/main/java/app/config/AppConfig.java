package app.config;

public class AppConfig {
    /**
     * Folder under external storage where gallery videos and thumbnails are kept.
     */
    public static String folderName = "galneRia";
    public static int spanCount = 2;
}
