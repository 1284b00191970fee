/* Stand-in for the Tencent GDT ad SDK (not served here): every load answers "no ad". */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private GlobalSetting() {
    }

    public static void setPersonalizedState(int state) {
    }
}
