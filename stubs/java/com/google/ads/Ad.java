// A plain stand-in for the ad service SDK, which cannot be had here: it receives no ads.
package com.google.ads;

public interface Ad {
}
