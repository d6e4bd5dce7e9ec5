// Stand-in for the Mintegral SDK's native frame type, named by NativeAdListener.
package com.mbridge.msdk.out;

public class Frame {
}
