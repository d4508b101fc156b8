/*
 * Start-screen SIM picker with an up arrow and a contact menu. When it is opened with the register
 * action in its extras, it opens the list fragment's menu at once. Each onResume pushes the
 * current sim_list entries into that fragment. The back key and the up arrow finish the screen,
 * and onRestart closes it when the shared finish flag is set.
 */
package com.telreza.econnect.view.activity.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BaseSimListActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.start.MainFragment;
import com.telreza.econnect.view.fragment.start.SimListFragment;

public class SimListActivity extends BaseSimListActivity {

    /**
     * Static, so one flag is shared by all instances and checked in onRestart.
     */
    public static EndFlag activity_finish = new EndFlag();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.start_activity_select_sim);

        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Shows the up arrow; its taps arrive as android.R.id.home below.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // getExtras() returns null when the intent has no extras, and the fragment lookup can
        // return null; either NullPointerException is caught and logged, leaving the menu closed.
        try {
            Bundle extras = getIntent().getExtras();
            String action = extras.getString(MainFragment.ACTION_KEY, null);
            // Only ACTION_REGISTER opens the menu; a missing key yields the default null and is
            // skipped.
            if(action != null && action.equals(MainFragment.ACTION_REGISTER)) {
                SimListFragment simListFragment = (SimListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_sim);
                simListFragment.menuOpen();
                Log.e("open","");
            }
        } catch (NullPointerException e){
            Log.d("Intent",e.toString());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pre_activate, menu);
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

                // The back key is consumed by finishing; other keys go to the default handling.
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

                // Opens the contact page in an external viewer through ACTION_VIEW.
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
    protected void onResume() {
        super.onResume();

        // Refreshes on every resume, so SIMs changed on other screens show up.
        refresh();
    }


    /**
     * SIMリスト更新
     */
    @Override
    protected void refresh() {

        // The fragment must be declared in start_activity_select_sim; a null lookup would fail on
        // the next line.
        SimListFragment simListFragment = (SimListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_sim);

        simListFragment.setList(sim_list.getList());

    }


    @Override
    public void onRestart(){
        super.onRestart();
        // Closes this screen on restart when the shared flag is set.
        if(activity_finish.getFlagState()) finish();
    }


}
