/*
 * Builds request URLs and header maps for the token login, check token, get profile and revoke
 * token calls from one list of request data. Each entry is routed by isPlacedInHeader: header
 * entries go to the header map and the rest become query parameters, so each entry lands in only
 * one of the two outputs. The four URL builders follow the same steps. They add clientId, then the
 * request parameters, then the device's os, lang and mcc, and join the result to the type's URL
 * with getQueryParameter from CommonLoginQuery.
 */
package com.nhn.android.neoid.connection.gen;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiType;
import com.nhn.android.neoid.util.DeviceAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeoIdApiQueryGenerator extends CommonLoginQuery {
  private static final String TAG = "NeoIdSDK|NeoIdApiQueryGenerator";

  /**
   * Returns null for a null list, otherwise a new map of the entries not placed in the header, and
   * an empty list gives an empty map. With duplicate keys the last value wins, because put
   * replaces earlier ones.
   */
  private Map<String, String> extractParameterMap(List<NeoIdApiRequestData> requestList) {
    Map<String, String> parameterMap = null;

    if (requestList == null) {
      // nothing
    } else {
      parameterMap = new HashMap<String, String>();

      for (NeoIdApiRequestData nad : requestList) {
        if (!nad.isPlacedInHeader()) {
          parameterMap.put(nad.getKey(), nad.getValue());
        }
      }
    }

    return parameterMap;
  }

  /**
   * Mirror of extractParameterMap that keeps only header entries. A null list again yields null
   * rather than an empty map, so callers of the header builders must handle null.
   */
  private Map<String, String> extractHeaderMap(List<NeoIdApiRequestData> requestList) {
    Map<String, String> headerMap = null;

    if (requestList == null) {
      // nothing
    } else {
      headerMap = new HashMap<String, String>();

      for (NeoIdApiRequestData nad : requestList) {
        if (nad.isPlacedInHeader()) {
          headerMap.put(nad.getKey(), nad.getValue());
        }
      }
    }

    return headerMap;
  }

  /**
   * Builds the token login URL from the client id, the request data that is not
   * placed in the header, and the device's os, language and mcc.
   */
  public String generateTokenLoginUrl(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    // The order of puts sets precedence. A request entry keyed clientId replaces the argument, and
    // os, lang and mcc, written last, replace any request entries with those keys. For example,
    // query entries token=a and lang=xx give clientId, token=a and the device's own lang, not xx.
    Map<String, String> paramArray = new HashMap<String, String>();

    if (!TextUtils.isEmpty(clientId)) {
      paramArray.put("clientId", clientId);
    }

    Map<String, String> pairs = extractParameterMap(requestList);

    // pairs is null only when requestList was null, and then the URL carries just the device
    // fields, plus clientId if it is non-empty.
    if (pairs != null) {
      for (Map.Entry<String, String> entry : pairs.entrySet()) {
        paramArray.put(entry.getKey(), entry.getValue());
      }
    }

    paramArray.put("os", DeviceAppInfo.getBaseInstance().getOSString(context));

    paramArray.put("lang", DeviceAppInfo.getBaseInstance().getLocaleString(context));

    paramArray.put("mcc", DeviceAppInfo.getBaseInstance().getMccString(context));

    return String.format("%s?%s", NeoIdApiType.TOKEN_LOGIN.getUrl(), getQueryParameter(paramArray));
  }

  /**
   * Same steps as generateTokenLoginUrl, differing only in the CHECK_TOKEN base URL, so the four
   * builders stay consistent only if they are edited together.
   */
  public String generateCheckTokenUrl(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    Map<String, String> paramArray = new HashMap<String, String>();

    if (!TextUtils.isEmpty(clientId)) {
      paramArray.put("clientId", clientId);
    }

    Map<String, String> pairs = extractParameterMap(requestList);

    if (pairs != null) {
      for (Map.Entry<String, String> entry : pairs.entrySet()) {
        paramArray.put(entry.getKey(), entry.getValue());
      }
    }

    paramArray.put("os", DeviceAppInfo.getBaseInstance().getOSString(context));

    paramArray.put("lang", DeviceAppInfo.getBaseInstance().getLocaleString(context));

    paramArray.put("mcc", DeviceAppInfo.getBaseInstance().getMccString(context));

    return String.format("%s?%s", NeoIdApiType.CHECK_TOKEN.getUrl(), getQueryParameter(paramArray));
  }

  /**
   * As above, with the GET_PROFILE base URL.
   */
  public String generateGetProfileUrl(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    Map<String, String> paramArray = new HashMap<String, String>();

    if (!TextUtils.isEmpty(clientId)) {
      paramArray.put("clientId", clientId);
    }

    Map<String, String> pairs = extractParameterMap(requestList);

    if (pairs != null) {
      for (Map.Entry<String, String> entry : pairs.entrySet()) {
        paramArray.put(entry.getKey(), entry.getValue());
      }
    }

    paramArray.put("os", DeviceAppInfo.getBaseInstance().getOSString(context));

    paramArray.put("lang", DeviceAppInfo.getBaseInstance().getLocaleString(context));

    paramArray.put("mcc", DeviceAppInfo.getBaseInstance().getMccString(context));

    return String.format("%s?%s", NeoIdApiType.GET_PROFILE.getUrl(), getQueryParameter(paramArray));
  }

  /**
   * As above, with the REVOKE_TOKEN base URL.
   */
  public String generateRevokeTokenUrl(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    Map<String, String> paramArray = new HashMap<String, String>();

    if (!TextUtils.isEmpty(clientId)) {
      paramArray.put("clientId", clientId);
    }

    Map<String, String> pairs = extractParameterMap(requestList);

    if (pairs != null) {
      for (Map.Entry<String, String> entry : pairs.entrySet()) {
        paramArray.put(entry.getKey(), entry.getValue());
      }
    }

    paramArray.put("os", DeviceAppInfo.getBaseInstance().getOSString(context));

    paramArray.put("lang", DeviceAppInfo.getBaseInstance().getLocaleString(context));

    paramArray.put("mcc", DeviceAppInfo.getBaseInstance().getMccString(context));

    return String.format("%s?%s", NeoIdApiType.REVOKE_TOKEN.getUrl(), getQueryParameter(paramArray));
  }

  /**
   * context and clientId are unused. The result is only the header entries of requestList, or null
   * when the list is null, and the other three header builders return the same thing for the same
   * list.
   */
  public Map<String, String> generateTokenLoginRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    return extractHeaderMap(requestList);
  }

  public Map<String, String> generateCheckTokenRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    return extractHeaderMap(requestList);
  }

  public Map<String, String> generateRevokeTokenRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    return extractHeaderMap(requestList);
  }

  public Map<String, String> generateGetProfileRequestHeader(Context context, String clientId, List<NeoIdApiRequestData> requestList) {
    return extractHeaderMap(requestList);
  }
}
