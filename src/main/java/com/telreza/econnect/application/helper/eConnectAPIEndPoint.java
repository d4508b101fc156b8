/*
 * Lists the API paths as constants, each holding the path that is appended to the base URL.
 */
package com.telreza.econnect.application.helper;

public enum eConnectAPIEndPoint {

    CHECK_SIM("/check_sim")
    , LOGIN("/login")
    , DATA_USAGE_SUMMARY("/data_usage")
    , DATA_USAGE_HISTORY("/data_usage/%1$s/%2$s")
    , TOP_UP("/top_up")
    , REFILL("/refill")
    , NOTIFICATION("/notifications/push")
    , ACTIVATE("/activate")
    , TERMINATE("/terminate")
    , SET_CN("/set_custom_notifications")
    , UNSET_CN("/unset_custom_notifications")
    , CHECKOUT("/checkout")
    , GET_CUSTOMER("/get_customer")
    , REGISTER_CUSTOMER("/register_customer")
    , GET_COUNTRIES("/get_countries")
    , REGISTER_ACTIVATE_SCHEDULE("/register_activate_schedule")
    , REESTABLISH_SESSION("/reestablish_session")
    , GET_NOTIFICATIONS("/get_notifications")
    ;


    private final String text;

    private eConnectAPIEndPoint(final String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    /**
     * Fills the positional placeholders with from and to, so DATA_USAGE_HISTORY with "start" and
     * "end" gives "/data_usage/start/end". For constants without placeholders the arguments are
     * ignored and the path comes back unchanged.
     */
    public String getDataRangeURL(String from, String to) {
        return String.format(text, from, to);
    }

}
