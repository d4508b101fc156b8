/*
 * Holds one mutable boolean flag, which is false until set.
 */
package com.telreza.econnect.view.common;

public class EndFlag {
    private boolean flag;

    public void setFlagState(boolean flg) {
        flag = flg;
    }

    public boolean getFlagState() {
        return flag;
    }

}
