// Stand-in for TopOn's download confirmation info, named by the splash listener.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
