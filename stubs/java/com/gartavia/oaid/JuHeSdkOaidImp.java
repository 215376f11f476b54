// Stand-in for the device's OAID service, which is not available here: there is no OAID.
package com.gartavia.oaid;

import android.content.Context;

public class JuHeSdkOaidImp {

    private static JuHeSdkOaidImp oaidImp;

    public static JuHeSdkOaidImp getInstance(Context context) {
        if (oaidImp == null) {
            oaidImp = new JuHeSdkOaidImp();
        }
        return oaidImp;
    }

    public String getOaid() {
        return "";
    }
}
