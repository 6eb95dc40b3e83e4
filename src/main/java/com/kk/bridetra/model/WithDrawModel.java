/*
 * Holds one withdrawal response: a code, a message and a result carrying a vcode, its vcodeTtl and
 * a WeChat QR code and nickname. Both classes implement Serializable and only store and return
 * values without checks.
 */
package com.kk.bridetra.model;

import java.io.Serializable;

/**
 * 提现数据
 */

public class WithDrawModel implements Serializable {
    private String code;
    private String message;
    private WechatInfo result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WechatInfo getResult() {
        return result;
    }

    public void setResult(WechatInfo result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each instance refers to its enclosing WithDrawModel;
     * serializing a WechatInfo therefore also writes that outer object, which works because the
     * outer class is Serializable too.
     */
    public class WechatInfo implements Serializable{
        /**
         * A plain int with no range check; zero is what an unset value reads as.
         */
        private int vcodeTtl;
        private String vcode;
        private String wechatQrcode;
        private String wechatNickname;

        public int getVcodeTtl() {
            return vcodeTtl;
        }

        public void setVcodeTtl(int vcodeTtl) {
            this.vcodeTtl = vcodeTtl;
        }

        public String getWechatQrcode() {
            return wechatQrcode;
        }

        public void setWechatQrcode(String wechatQrcode) {
            this.wechatQrcode = wechatQrcode;
        }

        public String getWechatNickname() {
            return wechatNickname;
        }

        public void setWechatNickname(String wechatNickname) {
            this.wechatNickname = wechatNickname;
        }

        public String getVcode() {
            return vcode;
        }

        public void setVcode(String vcode) {
            this.vcode = vcode;
        }
    }
}
