package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: b() closed, a() loaded, a(errorCode) failed. The ad
 * stand-in never calls it.
 */
public interface a_2 {

    void b();

    void a();

    void a(int errorCode);
}
