/*
 * Sends a user feedback message. The Request carries an email address and the problem text and
 * adds them to the inherited parameters. The Response adds nothing to BaseEntity.Response.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

public class FeedbackEntity {

    public static class Request extends BaseEntity.Request {

        private final String _PROBLEM_CONTENT = "problem_content";
        private final String _EMAIL = "email";

        private String email;
        private String problemContent;

        public Request(Context context, String email, String problemContent) {
            super(context);
            this.email = email;
            this.problemContent = problemContent;
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getFeedbackUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("user_id", SdkUserInfo.getInstance().getUserId());
            paramsMap.put(_EMAIL, email);
            paramsMap.put(_PROBLEM_CONTENT, problemContent);

            return paramsMap;
        }
    }

    public static class Response extends BaseEntity.Response {

        public Response(String rawJSON) {
            super(rawJSON);
        }
    }
}
