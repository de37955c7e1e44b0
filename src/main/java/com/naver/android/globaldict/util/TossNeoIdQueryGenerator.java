/*
 * Extends the NeoId API query generator so that the headers for token login, token check, token
 * revoke and profile requests each carry an extra "env" entry. Every override takes the header map
 * built by the superclass and adds the phase from AppConfigUtil before returning it, so all other
 * headers come unchanged from the base implementation.
 */
package com.naver.android.globaldict.util;

import android.content.Context;

import com.nhn.android.neoid.connection.gen.NeoIdApiQueryGenerator;
import com.nhn.android.neoid.data.NeoIdApiRequestData;

import java.util.List;
import java.util.Map;

public class TossNeoIdQueryGenerator extends NeoIdApiQueryGenerator {

    @Override
    public Map<String, String> generateTokenLoginRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> tagList) {
        Map<String, String> headerMap = super.generateTokenLoginRequestHeader(context, clientId, tagList);
        // The phase is read on each call, so a phase change applies to the next request; put
        // replaces any env value the base map already held.
        headerMap.put("env", AppConfigUtil.getInstance().getPhase());
        return headerMap;
    }

    @Override
    public Map<String, String> generateCheckTokenRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> tagList) {
        Map<String, String> headerMap = super.generateCheckTokenRequestHeader(context, clientId, tagList);
        headerMap.put("env", AppConfigUtil.getInstance().getPhase());
        return headerMap;
    }
    @Override
    public Map<String, String> generateRevokeTokenRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> tagList) {
        Map<String, String> headerMap = super.generateRevokeTokenRequestHeader(context, clientId, tagList);
        headerMap.put("env", AppConfigUtil.getInstance().getPhase());
        return headerMap;
    }

    @Override
    public Map<String, String> generateGetProfileRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> tagList) {
        Map<String, String> headerMap = super.generateGetProfileRequestHeader(context, clientId, tagList);
        headerMap.put("env", AppConfigUtil.getInstance().getPhase());
        return headerMap;
    }
}
