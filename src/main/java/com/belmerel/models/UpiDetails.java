/*
 * Pairs an installed UPI app's name, package and icon with its rank. All four are plain settable
 * fields.
 */
package com.belmerel.models;

/**
 * An installed UPI app with its place in the ranking.
 */
public class UpiDetails {
    private String appName;
    /**
     * The app icon as Base64 text rather than as an image object.
     */
    private String iconBase64;
    private String packageName;
    /**
     * An Integer, so an app with no rank holds null, and unboxing that null throws.
     */
    private Integer rank;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    public void setIconBase64(String iconBase64) {
        this.iconBase64 = iconBase64;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }
}
