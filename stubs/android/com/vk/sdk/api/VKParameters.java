// Stand-in for the VK SDK's VKParameters: the named arguments of an API request.
package com.vk.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class VKParameters extends HashMap<String, Object> {

    public VKParameters() {
        super();
    }

    public VKParameters(Map<String, Object> from) {
        super(from);
    }

    /**
     * Pairs of name and value: from("fields", "id,sex", "user_id", 5L).
     */
    public static VKParameters from(Object... args) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        }
        return parameters;
    }
}
