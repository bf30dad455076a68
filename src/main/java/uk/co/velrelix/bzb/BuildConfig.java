package uk.co.velrelix.bzb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
