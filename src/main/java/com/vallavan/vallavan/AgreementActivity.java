/*
 * Shows a page in a ProgressWebview, taking the title bar text and the address from the "title"
 * and "url" intent extras, and leaves the activity when the title bar's left button is pressed.
 */
package com.vallavan.vallavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.views.ProgressWebview;

public class AgreementActivity extends BaseActivity {

    private ProgressWebview wv_intro;
    private FragmentManager fm;
    private FgmtNavTitle fgmtNavTile;
    private JsInterface jsInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        wv_intro = findViewById(R.id.wv_agreement);

        jsInterface = new JsInterface();
        // Registered under "ustimes" before loadUrl, so the first page already sees the object.
        wv_intro.addJavascriptInterface(jsInterface, "ustimes");

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        fm = getSupportFragmentManager();
        fgmtNavTile = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        // A missing "title" extra passes null as the title.
        fgmtNavTile.setTitle(title);

        fgmtNavTile.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {

            }

            @Override
            public void onLeftBtnEvent(View v) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {

            }
        });

        // Loads only when the layout supplies the web view; loadUrl repeats this null check for
        // any caller outside onCreate.
        if (wv_intro != null) {
            loadUrl(url);
        }

    }
    public void loadUrl(String url) {
        if (wv_intro != null)
            wv_intro.loadUrl(url);
    }
    private class JsInterface {
    }
}
