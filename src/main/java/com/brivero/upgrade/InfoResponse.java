package com.brivero.upgrade;

/**
 * The store's account info for this device: the result code, the partner and mobile id, whether
 * songs can be bought, and a premium promotion to show.
 */
public class InfoResponse {
    private int code;
    private String partner;
    private String mobileId;
    private boolean supportsBuySong;
    private String premiumPromoId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public boolean getSupportsBuySong() {
        return supportsBuySong;
    }

    public void setSupportsBuySong(boolean supportsBuySong) {
        this.supportsBuySong = supportsBuySong;
    }

    public String getPremiumPromoId() {
        return premiumPromoId;
    }

    public void setPremiumPromoId(String premiumPromoId) {
        this.premiumPromoId = premiumPromoId;
    }
}
