/*
 * Maps each about-screen page to its display title and finds a page from its title.
 */
package com.telreza.econnect.view.common;

public enum AboutPages {
    TERMS_OF_USE("Terms of Use"),
    PRIVACY_POLICY("Privacy Policy"),
    LICENSE("License"),
    FEED_BACK("Feedback");

    private final String title;

    AboutPages(String title) {
        this.title = title;
    }
    public String title() {
        return title;
    }
    /**
     * Linear search by exact, case-sensitive title; returns null when no page has that title.
     */
    public static AboutPages getPage(String pageTitle) {
        for (AboutPages d : values()) {
            if (d.title().equals(pageTitle)) {
                return d;
            }
        }
        return null;
    }

}
