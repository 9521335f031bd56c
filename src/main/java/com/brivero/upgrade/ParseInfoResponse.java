/*
 * Collects the store's account info during a SAX parse. startElement copies the appinfo attributes
 * into one InfoResponse, and getInfoResponse then adds the base ParseResponse's result code, so
 * call it after the parse ends.
 */
package com.brivero.upgrade;

import com.brivero.utils.StrUtils;
import com.brivero.ws.ParseResponse;

import org.xml.sax.Attributes;

/**
 * Reads the store's account info: &lt;appinfo code= partner= mobileid= buysong="true|false"
 * promo=/&gt;.
 */
public class ParseInfoResponse extends ParseResponse {
    private final InfoResponse info = new InfoResponse();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        // An absent attribute gives null from getValue, and a second appinfo element overwrites
        // the first.
        if (qName.equals("appinfo")) {
            info.setPartner(a.getValue("partner"));
            info.setMobileId(a.getValue("mobileid"));
            info.setSupportsBuySong(StrUtils.parseBoolean(a.getValue("buysong")));
            info.setPremiumPromoId(a.getValue("promo"));
        }
    }

    public InfoResponse getInfoResponse() {
        // Each call returns the same object, with the code as it stands now.
        info.setCode(getCode());
        return info;
    }
}
