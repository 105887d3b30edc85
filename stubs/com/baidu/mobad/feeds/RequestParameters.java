/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads / com.baidu.mobad.feeds, not served): a plain placeholder ad, no network. */
package com.baidu.mobad.feeds;

/** The placeholder ad downloads nothing, so the download-confirm policy is accepted and not used. */
public class RequestParameters {

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
