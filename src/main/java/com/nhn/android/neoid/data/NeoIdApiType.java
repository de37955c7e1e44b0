package com.nhn.android.neoid.data;

/**
 * Names each API call and, through getUrl, looks up its endpoint in NeoIdDefine by type id at call
 * time. CALL_FINISH_URL's id 5 has no case and yields an empty string.
 */
public enum NeoIdApiType {
	TOKEN_LOGIN(0),
	GET_PROFILE(1),
	CHECK_TOKEN(2),
	REVOKE_TOKEN(3),
	ID_LOGIN(4),
	CALL_FINISH_URL(5);
	
	int mTypeId;
	NeoIdApiType(int typeId){
		mTypeId = typeId;
	}
	
	public String getUrl(){
		String url;
		switch(mTypeId){
		case 0 : url = NeoIdDefine.URL_TOKEN_LOGIN; break;
		case 1 : url = NeoIdDefine.URL_GET_PROFILE; break;
		case 2 : url = NeoIdDefine.URL_CHECK_TOKEN; break;
		case 3 : url = NeoIdDefine.URL_REVOKE_TOKEN; break;
		case 4 : url = NeoIdDefine.URL_ID_LOGIN; break; 
		default : url ="";
		}
		
		return url;
	}
}
