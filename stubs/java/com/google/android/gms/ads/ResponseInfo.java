// Stand-in for Google Mobile Ads (not served here): response info, only as a LoadAdError parameter type.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }
}
