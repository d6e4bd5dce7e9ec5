// Stand-in for TopOn's extra info of a splash dismissal; a dismissal here is always the end of the
// countdown.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
