// Stand-in for Google+ sign-in (not served): the API and scope handed to GoogleApiClient.Builder.
package com.google.android.gms.plus;

public class Plus {
    public static final Object API = new Object();
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
