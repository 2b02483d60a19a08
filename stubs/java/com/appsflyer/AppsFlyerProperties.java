// Stand-in for AppsFlyer's AppsFlyerProperties (see AppsFlyerLib): how user emails are to be hashed.
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType {
        MD5
    }
}
