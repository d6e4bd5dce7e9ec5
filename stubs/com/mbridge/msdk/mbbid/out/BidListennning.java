// Stand-in for the Mintegral SDK's bid listener.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String errorMsg);

    void onSuccessed(BidResponsed bidResponsed);
}
