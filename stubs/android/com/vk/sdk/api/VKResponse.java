// Stand-in for the VK SDK's VKResponse: the answer of a request, already parsed into a model.
package com.vk.sdk.api;

public class VKResponse {

    public final VKRequest request;
    public final Object parsedModel;

    VKResponse(VKRequest request, Object parsedModel) {
        this.request = request;
        this.parsedModel = parsedModel;
    }
}
