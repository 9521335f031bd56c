/*
 * A settings row that shows customer-support contact details taken from the web configuration's
 * main config. onCreateView inflates the layout and binds the three views through the generated
 * binder. It then copies the email, phone and subject into fields, shows each non-empty value, or
 * collapses the whole row when there is nothing to show. A tap on the email reads those same
 * fields, so it only does something once the view has been created with a configured address.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.CustomerServiceInfoModel;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.util.StringUtils;

public class FullLengthCustomerSupportPreference extends Preference
{
    @Bind(R.id.prefs_customer_support)
    LinearLayout rootView;
    @Bind(R.id.prefs_customer_support_email)
    TextView emailView;
    @Bind(R.id.prefs_customer_support_phone)
    TextView phoneView;

    private String emailAddress;
    private String phoneNumber;
    private String emailSubject;

    public FullLengthCustomerSupportPreference(Context context)
    {
        super(context);
        // The row as a whole is not selectable; only the email text reacts to taps, through its
        // own click listener.
        setSelectable(false);
    }

    public FullLengthCustomerSupportPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSelectable(false);

    }

    private void hideUI()
    {
        // Removes every child and collapses the root, so a row with no contact data takes up no
        // space in the settings list.
        rootView.removeAllViews();
        rootView.setVisibility(View.GONE);
    }

    @OnClick(R.id.prefs_customer_support_email)
    public void emailTextClicked()
    {
        // emailAddress is filled only in onCreateView, so a tap before the view exists, or with no
        // configured address, does nothing.
        if(StringUtils.isNonEmpty(emailAddress))
        {
            String subject = "ABC Android Support";
            if(StringUtils.isNonEmpty(emailSubject))
            {
                subject = emailSubject;
            }
            // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email
            // addresses. The subject is the configured one, or the fixed default when the config
            // has none.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            getContext().startActivity(Intent.createChooser(emailIntent, "Send with"));
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.pref_customer_support, parent, false);
        // Binding has to come before the config checks, because hideUI and the append calls below
        // use the bound fields.
        ButterKnife.bind(this, v);

        MainConfigModel mainConfig = WebConfigurationManager.getInstance().getMainConfigData();
        if(mainConfig != null && mainConfig.getCsrInfo() != null)
        {
            CustomerServiceInfoModel csi = mainConfig.getCsrInfo();
            emailAddress = csi.getEmail();
            phoneNumber = csi.getPhoneNumber();
            emailSubject = csi.getEmailSubject();

            // Enters when at least one value is present. For example, an empty email with phone
            // "555" shows only the phone view, and the email view keeps its layout visibility.
            if(!StringUtils.isEmptyOrNull(emailAddress) ||
                    !StringUtils.isEmptyOrNull(phoneNumber))
            {
                if(StringUtils.isNonEmpty(emailAddress))
                {
                    // append adds to whatever text the layout already holds instead of replacing
                    // it, and the address is underlined through HTML.
                    emailView.append(Html.fromHtml("<u>"+emailAddress+"</u>"));
                    emailView.setVisibility(View.VISIBLE);
                }
                if(StringUtils.isNonEmpty(phoneNumber))
                {
                    phoneView.append(phoneNumber);
                    phoneView.setVisibility(View.VISIBLE);
                }
            }else{
                hideUI();
            }

        }else{
            hideUI();
        }

        return v;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }
}
