// Stand-in for TopOn's ad status: whether a load is running, and the info of the ad that would be
// shown.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean loading;
    /** The info of the ad that would be shown; null while none is ready. */
    public final ATAdInfo aTTopAdInfo;

    public ATAdStatusInfo(boolean loading, ATAdInfo topAdInfo) {
        this.loading = loading;
        this.aTTopAdInfo = topAdInfo;
    }

    public boolean isLoading() {
        return loading;
    }
}
