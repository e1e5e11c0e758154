package app.config;

public class AppConfig {
    /**
     * Folder under external storage where gallery videos and thumbnails are kept.
     */
    public static String folderName = "galneRia";
    public static int spanCount = 2;
    /**
     * Address of the effects server (json/output.json, effect-files/<Name>/...); by default the
     * stand-in in stubs/server/ on this machine.
     */
    public static String effectsServerUrl = "http://127.0.0.1:8765";
}
