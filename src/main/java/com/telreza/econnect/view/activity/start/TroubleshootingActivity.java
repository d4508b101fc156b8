/*
 * Shows the troubleshooting content with a toolbar that has an up arrow. The back key and the up
 * arrow both just finish the screen. The contact menu item opens the contact page in an external
 * viewer. onRestart closes the screen when the shared finish flag is set.
 */
package com.telreza.econnect.view.activity.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;

public class TroubleshootingActivity extends DefaultActivity {

    /**
     * Static, so one flag is shared by all instances of this screen.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.start_activity_troubleshooting);

        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pre_activate, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    /**
     * Backボタンに対する独自の挙動
     * @param keyCode 対象のキーコード
     * @param event 内容
     * @return 成功/失敗
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                // The back key is consumed by finishing; every other key goes to the default
                // handling.
                finish();

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * ActionBar オプションメニュー選択時の挙動
     * @param item 選択先
     * @return 成功/失敗
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {

            case R.id.action_contact:

                // Opened with ACTION_VIEW, so the page is handled by whatever app views the link.
                Uri uri = Uri.parse("https://www.sim-provider.example/contact/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                return true;

            // The up arrow behaves like the back key.
            case android.R.id.home:

                // Back ボタン
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onRestart(){
        super.onRestart();
        // Closes this screen on restart when the shared flag is set.
        if(activity_finish.getFlagState()) finish();
    }
}
