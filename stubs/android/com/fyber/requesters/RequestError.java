// Stand-in for the Fyber SDK's RequestError: why an ad request failed.
package com.fyber.requesters;

public enum RequestError {
    SDK_NOT_STARTED
}
