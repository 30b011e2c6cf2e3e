package velmetro.tool.qrfactory;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
