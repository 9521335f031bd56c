package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads the account a registered device belongs to: &lt;account id=/&gt;.
 */
public class ParseAccountInfo extends ParseResponse {
    private String accountId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("account")) {
            accountId = a.getValue("id");
        }
    }

    public String getAccountId() {
        return accountId;
    }
}
