// Stand-in for the VK SDK's VKParameters: a request's named parameters.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {

    /** Pairs of name, value. */
    public static VKParameters from(Object... args) {
        VKParameters p = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            p.put(String.valueOf(args[i]), args[i + 1]);
        }
        return p;
    }
}
