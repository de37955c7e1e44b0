package com.nhn.android.neoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.nhn.android.neoid.NeoIdHandler;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the token login with the request entries it was started with (one extra per key, see
 * NeoIdSdkManager.startTokenLoginActivity), shows progress meanwhile, hands the result to the
 * handler stored by that call and finishes.
 */
public class NeoIdTokenLoginActivity extends Activity {

    private final NeoIdHandler mTokenLoginHandler = new NeoIdHandler() {
        @Override
        public void run(NeoIdApiResponse res) {
            // A null handler sends the result to the handler stored by startTokenLoginActivity.
            NeoIdSdkManager.propagationResult(res, null);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        List<NeoIdApiRequestData> requestDataList = new ArrayList<NeoIdApiRequestData>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Serializable data = extras.getSerializable(key);
                if (data instanceof NeoIdApiRequestData) {
                    requestDataList.add((NeoIdApiRequestData) data);
                }
            }
        }

        NeoIdSdkManager.NeoIdGetTokenTask task = new NeoIdSdkManager.NeoIdGetTokenTask();
        task.setTokenInfo(this, requestDataList, mTokenLoginHandler);
        task.execute();
    }
}
