/*
 * Shows the payment screen for one plan or refill, runs a checkout request for it, and hands a
 * transaction id back to the screen that started it. On create it opens a private preferences
 * file, loads any stored card from JSON, and looks up the chosen item by id in the current SIM's
 * plans and then its refills. checkout() sends the request through sim.checkout with the chosen
 * item's id. On success it saves the card's first and last four digits with the returned payer id,
 * then finishes with RESULT_OK. On failure it moves to the error screen, and while a request is
 * pending the isProgress flag swallows key presses.
 */
package com.telreza.econnect.view.activity.stripe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.model.item.CardInfo;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends DefaultActivity {
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String CARD_INFO_KEY = "card_info";
    /**
     * Static flag shared with other screens; onRestart finishes this activity when the flag is
     * set.
     */
    public static EndFlag activity_finish = new EndFlag();
    private Gson gson = new Gson();

    /**
     * Set true when checkout starts and false in both callbacks; while true, onKeyDown consumes
     * every key, including back.
     */
    private Boolean isProgress = false;
    private SharedPreferences storage;
    /**
     * Card loaded from the preferences JSON, or null when nothing has been saved.
     */
    public CardInfo card;

    /**
     * Stays null when the intent carries no id or no list entry matches; checkout reads its id, so
     * a match is needed before checkout is called.
     */
    public AvailablePlan select_item;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getCardInfo, which reads from this preferences file.
        storage = getSharedPreferences(CARD_INFO_KEY, Context.MODE_PRIVATE);
        card = getCardInfo();

        Intent intent = getIntent();

        // The default of 0 stands for no selection, so the lookup below is skipped.
        int select_id = intent.getIntExtra("Top Up Item", 0);

        if (select_id != 0) {
            CurrentSIM sim = CurrentSIM.getInstance();
            for (AvailablePlan item : sim.available_plans) {
                if (item.getId() == select_id) {
                    this.select_item = item;
                    break;
                }
            }

            // A matching refill overrides a matching plan
            for (AvailablePlan item : sim.refills) {
                if (item.getId() == select_id) {
                    this.select_item = item;
                    break;
                }
            }
        }


        // The layout is set only after the selected item has been resolved.
        setContentView(R.layout.stripe_activity_payment);


        //ToolBar
        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("isProgress", String.valueOf(isProgress));
        if (isProgress) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.closeKeyboard();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.closeKeyboard();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void checkout(String paynow_keyId, String userName, String first4, String last4){
        this.closeKeyboard();
        isProgress = true;
        sim.checkout(select_item.getId(),paynow_keyId,userName, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonResponse_after) {
                        try {
                            // Loading ends and the flag is cleared before parsing, so the screen
                            // unlocks even if a field is missing; on a JSONException the activity
                            // stays open and sets no result.
                            endLoading();
                            isProgress = false;
                            String transaction_id = jsonResponse_after.getString("transaction_id");
                            String payer_id = jsonResponse_after.getString("payer_id");
                            // Replaces any previously saved card, since every card is stored under
                            // the same key.
                            CardInfo card = new CardInfo(first4,last4, payer_id );
                            saveCardInfo(card);

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString(TRANSACTION_ID, transaction_id);
                            intent.putExtras(bundle);
                            // The caller reads the id from the result extras under TRANSACTION_ID.
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        endLoading();
                        isProgress = false;
                        onPaymentError();
                    }
                }
        );
    }

    private void saveCardInfo(CardInfo card) {
        // Serialized with Gson; apply() writes in the background without blocking the UI thread.
        String json = gson.toJson(card);
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(CARD_INFO_KEY, json);
        editor.apply();
    }

    private CardInfo getCardInfo() {
        String json = storage.getString(CARD_INFO_KEY, "");
        // The empty default means no card was ever saved, so null is returned.
        if (json.isEmpty()) {
            return null;
        }
        CardInfo card = gson.fromJson(json, CardInfo.class);
        return card;
    }

    public void onPaymentError() {
        move(PaymentErrorActivity.class);
    }


    @Override
    public void onRestart(){
        super.onRestart();
        if(activity_finish.getFlagState()){
            finish();
        }
    }

}
