/*
 * Holds the "csrInfo" block. It keeps an email address, an email subject and the JSON "phone" key,
 * which is exposed as getPhoneNumber.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.google.gson.annotations.SerializedName;

public class CustomerServiceInfoModel {

    @SerializedName("email")
    private String email;

    @SerializedName("emailSubject")
    private String emailSubject;

    @SerializedName("phone")
    private String phoneNumber;

    public String getEmail() {
        return email;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

}
