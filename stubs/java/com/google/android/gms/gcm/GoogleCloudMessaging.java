/*
 * Stand-in for Google Play services' GCM client; the push service is a host that can't be had
 * here. Only the token scope name is used.
 */

package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
