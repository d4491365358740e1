package com.elvalio.itelmobiledialer.signalling;

// Holds the server settings; DialerApplication fills them from the string resources at start.
public final class SIPProvider {
    private static final SIPProvider instance = new SIPProvider();
    public static String currency;
    public String billingUrl;

    public static SIPProvider getInstance() {
        return instance;
    }
}
