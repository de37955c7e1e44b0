package com.nhn.android.neoid.data;

import android.text.TextUtils;

/**
 * Server and client results share one string-coded space. toString() returns the code, so
 * "errorCode:" + e logs "920" rather than the name.
 */
public enum NeoIdErrorCode {
  NONE("0","success"),
  /**
   * 아이디가 존재하지 않음 또는 부정확
   */
  SERVER_ERROR_INVALID_USER("10","invalid user"),
  /**
   * 현재와 동일한 아이디
   */
  SERVER_ERROR_CURRENT_ID("20","current id"),
  /**
   * 이름이나 주민번호가 부정확
   */
  SERVER_ERROR_INVALID_IDNO("30","invalid id no"),
  /**
   * 기존과 다른 이름입니다
   */
  SERVER_ERROR_CURRENT_IDNO("40","current id no"),
  /**
   * 비밀번호가 잘못되었습니다
   */
  SERVER_ERROR_INVALID_PW("50","invalid password"),
  /**
   * 비밀번호를 이미 사용하고 있습니다
   */
  SERVER_ERROR_CURRENT_PW("60","current password"),
  /**
   * 이전 비밀번호
   */
  SERVER_ERROR_OLD_PW("70","old password"),
  /**
   * 더 이상 삭제할 수 없음
   */
  SERVER_ERROR_NO_MORE_DELETE("110","no more delete"),
  /**
   * 아이디가 존재함
   */
  SERVER_ERROR_EXIST_USER("120","exist user"),
  /**
   * 유효하지 않는 서비스 코드
   */
  SERVER_ERROR_INVALID_SERVICE_CD("210","invalid service code"),
  /**
   * 올바르지 않은 SNS 유형입니다
   */
  SERVER_ERROR_INVALID_SNS_CODE("220","invalid sns code"),
  /**
   * 세션 초기화 중 오류발생
   */
  SERVER_ERROR_INIT_SESSION("310","init session error"),
  /**
   * 세션값 조회 중 오류발생
   */
  SERVER_ERROR_GET_SESSION("320","get session error"),
  /**
   * 세션값 저장 중 오류발생
   */
  SERVER_ERROR_SET_SESSION("330","set session error"),
  /**
   * SNS 인증 URL 취득 중 오류 발생
   */
  SERVER_ERROR_GET_AUTH_URL("410","get auth url error"),
  /**
   * SNS 액세스토큰 취득 중 오류 발생
   */
  SERVER_ERROR_GET_ACCESS_TOKEN("420","get access token error"),
  /**
   * SNS 사용자정보 취득 중 오류 발생
   */
  SERVER_ERROR_GET_USER_INFO("430","get user info error"),
  /**
   * 특정 SNS를 지정하지 않았습니다
   */
  SERVER_ERROR_SNS_SPECIFIED("440","sns specified error"),
  /**
   * 접속 IP가 차단되었습니다.
   */
  SERVER_ERROR_BLOCK_IP("900","blocked ip"),
  /**
   * 잘못된 parameter 를 사용하셨습니다.
   */
  SERVER_ERROR_PARAMETER("910","parameter error"),
  /**
   * 계정에 대한 권한이 없습니다.
   */
  SERVER_ERROR_UNAUTHORIZED("920","no authority"),
  /**
   * 알수없는 에러
   */
  SERVER_ERROR_INTERNAL("930","internal error"),
  SERVER_ERROR_SERVER_ERROR("2000","server_error"),//서버에러
  SERVER_ERROR_TEMPORARILY_UNAVAILABLE("2001","temporarily_unavailable"),
  /**
   * 정의되어있지 않은 에러들
   */
  ERROR_NO_CATAGORIZED("9999","no_catagorized_error"),
  CLIENT_ERROR_PARSING_FAIL("3000","parsing_fail"),
  CLIENT_ERROR_NO_CLIENTID("3001","no_clientid"),//정보없음
  CLIENT_ERROR_CONNECTION_ERROR("3002","connection_error"),
  CLIENT_ERROR_CERTIFICATION_ERROR("3003","certification_error"),


  CLIENT_USER_CANCEL("4000","user_cancel");

  private String mCode;
  private String mDesc;

  NeoIdErrorCode(String code,String desc){
    mCode = code;
    mDesc = desc;
  }
  public String getCode(){
    return mCode;
  }
  public String getDesc(){
    return mDesc;
  }
  /**
   * Changes the shared constant for the whole process. Every later getDesc(), including in the
   * error-code NeoIdApiResponse constructor, sees the new text.
   */
  public void setDesc(String aDesc){
    mDesc = aDesc;
  }

  // empty input means success; an unknown code maps to ERROR_NO_CATAGORIZED
  public static NeoIdErrorCode fromString(String aStr){
    NeoIdErrorCode ret = NONE;
    if(!TextUtils.isEmpty(aStr)){
      ret = null;
      // Matches the code or the constant name, ignoring case, and takes the first match in
      // declaration order. For example, "920" and "server_error_unauthorized" both give
      // SERVER_ERROR_UNAUTHORIZED. Descriptions are not compared, so "server_error" gives
      // ERROR_NO_CATAGORIZED, not SERVER_ERROR_SERVER_ERROR.
      for(NeoIdErrorCode n : NeoIdErrorCode.values()){
        if(aStr.equalsIgnoreCase(n.mCode) || aStr.equalsIgnoreCase(n.name()) ){
          ret = n;
          break;
        }
      }
      if(ret == null){
        ret = ERROR_NO_CATAGORIZED;
      }
    }
    return ret;
  }

  @Override
  public String toString() {
    return mCode;
  }
}
