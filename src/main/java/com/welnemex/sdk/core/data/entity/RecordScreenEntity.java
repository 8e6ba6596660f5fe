/*
 * Reports a screen-recording event by extending the role log request from ReportLogEntity with the
 * event name, a success state, the duration and the file size, all on top of the inherited role
 * parameters.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiEndpoints;

public class RecordScreenEntity {
    public static class RecordStateRequest extends ReportLogEntity.LogRoleRequest {
        private final String _RECORDSCREEN_EVENT = "recordscreen_event";
        private final String _RECORDSCREEN_STATE = "recordscreen_state";
        private final String _RECORDSCREEN_DURATION = "recordscreen_duration";
        private final String _RECORDSCREEN_FILESIZE = "recordscreen_filesize";

        /**
         * These are the expected values for the event parameter, though the constructor accepts
         * any string.
         */
        public static final String RECORDSCREEN_EVENT_START = "recordscreen_start";
        public static final String RECORDSCREEN_EVENT_PAUSE = "recordscreen_pause";
        public static final String RECORDSCREEN_EVENT_STOP= "recordscreen_stop";

        /**
         * Success is sent as "1" and failure as "0".
         */
        public static final int RECORDSCREEN_STATE_SUCCESS = 1;
        public static final int RECORDSCREEN_STATE_FAIL = 0;

        protected String mRecordScreenEvent;
        protected long mRecordScreenDuration;
        protected long mRecordScreenFilesize;
        protected int mRecordScreenState;


        public RecordStateRequest(Context context, String mRecordScreenEvent, int mRecordScreenState, long mRecordScreenDuration, long mRecordScreenFilesize) {
            super(context);
            this.mRecordScreenEvent = mRecordScreenEvent;
            this.mRecordScreenState = mRecordScreenState;
            this.mRecordScreenDuration = mRecordScreenDuration;
            this.mRecordScreenFilesize = mRecordScreenFilesize;
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getRecordScreenStateUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put(_RECORDSCREEN_EVENT, mRecordScreenEvent);
            // The numeric fields are turned into decimal strings before being added; duration and
            // file size are sent in whatever unit the caller passed.
            requestParamsMap.put(_RECORDSCREEN_STATE, mRecordScreenState+"");
            requestParamsMap.put(_RECORDSCREEN_DURATION, mRecordScreenDuration+"");
            requestParamsMap.put(_RECORDSCREEN_FILESIZE, mRecordScreenFilesize+"");
            return requestParamsMap;
        }
    }

}
