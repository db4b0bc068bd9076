/*
 * Holds fixed integer identifiers for mipmap image resources as static constants, which are read
 * without creating an instance.
 */
package com.elbebex.mi;

public final class R$mipmap {
    public static final int app_icon = 2131623936;
    public static final int app_icon_round = 2131623937;
    public static final int eight = 2131623940;
    public static final int ic_launcher_background = 2131623938;
    public static final int ic_launcher_foreground = 2131623939;
    public static final int sixteen = 2131623941;
    public static final int twelve = 2131623942;

    /**
     * The private constructor blocks instantiation.
     */
    private R$mipmap() {
    }
}
