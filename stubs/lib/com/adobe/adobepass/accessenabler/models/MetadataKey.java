// Stand-in for the Adobe Pass AccessEnabler SDK (not served): names the metadata asked for with
// getMetadata, with its arguments.
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import java.util.ArrayList;
import java.util.List;

public class MetadataKey {
    /** Expiry date of the authentication. */
    public static final int METADATA_KEY_TTL_AUTHN = 0;
    /** One item of user metadata, named by the argument "user_metadata_name". */
    public static final int METADATA_KEY_USER_META = 3;
    public static final String USER_METADATA_NAME = "user_metadata_name";

    private final int key;
    private final List<SerializableNameValuePair> arguments = new ArrayList<>();

    public MetadataKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void addArgument(SerializableNameValuePair argument) {
        arguments.add(argument);
    }

    /** The value of the argument with this name, or null. */
    public String getArgument(String name) {
        for (SerializableNameValuePair argument : arguments) {
            if (name.equals(argument.getName())) {
                return argument.getValue();
            }
        }
        return null;
    }
}
