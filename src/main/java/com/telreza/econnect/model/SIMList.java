/*
 * Holds one process-wide list of SIM entries, loaded from and written back through StorageService.
 * setContext must be called before fetchList, add or remove, since it creates the storage the
 * others use; fetchList then replaces the in-memory list with the stored one. Entries are keyed by
 * MSISDN: add overwrites the fields of a matching entry instead of appending, and every add or
 * remove saves the whole list at once.
 */
package com.telreza.econnect.model;

import android.content.Context;

import com.telreza.econnect.application.StorageService;
import com.telreza.econnect.model.item.SIMListItem;

import java.util.ArrayList;

/**
 * SIMListの操作を受け持つ
 */
public class SIMList {
    // SIMListで使用する保存先
    private StorageService storage;
    private Context context;

    // SIMList自体のインスタンス
    private static final SIMList instance = new SIMList();

    // SIMList自体の更新用配列
    ArrayList<SIMListItem> list = new ArrayList<>();

    private SIMList() {

    }

    // SIMListのインスタンスを取得
    public static SIMList getInstance()
    {
        return instance;
    }

    // コンテキストをセット
    public void setContext( Context context ) {
        // Calling again with another context swaps the storage used for later saves but keeps the
        // in-memory list.
        this.storage = new StorageService(context);
        this.context = context;
    }

    /**
     * SIMList自体のリストを保存先から最新に更新する
     */
    public void fetchList() {
        this.list = storage.get();
    }

    /**
     * 新しくデータを追加する場合、新しくidが振られるためそのidを取得する関数
     */
    public int getNewID() {
        // Takes the last entry's id plus one, e.g. ids 3 and 7 give 8; an empty list gives 1. The
        // result exceeds every existing id only while the list stays in ascending id order.
        if ( list.size() == 0 ) {
            return 1;
        }
        // One above the last item's id, cast from long to int.
        return (int) this.list.get(list.size() - 1).getId() + 1;    // 最後になるかidはsortされているので
    }

    // リストに追加
    public void add( SIMListItem item ) {
        // 同じmsisdnのものが存在するかチェック
        if ( checkDuplicate(item) ) {
            // A matched MSISDN updates the existing entry in place, so add never gives the list a
            // second entry for the same number.
            listUpdate( item );
        } else {
            this.list.add(item);
        }
        this.storage.save(this.list);
    }

    // リストから削除
    public void removeFromMSISDN( String msisdn ) {
        int index = 0;
        // Indexes in the copy match the live list because nothing is removed before the single
        // remove call; only the first match is removed and saved, and an unknown MSISDN changes
        // and saves nothing.
        ArrayList<SIMListItem> listCopy = new ArrayList<>(this.list);    // remove中に繰り返し文が変わるとエラーが出るため、新しいリストを作成
        for ( SIMListItem item : listCopy) {
            if ( item.getMSISDN().equals(msisdn) ) {
                remove( index );
                return;
            }
            index++;
        }
    }

    public SIMListItem get(int number) {
        // Throws IndexOutOfBoundsException for a number outside 0 to size minus one.
        return this.list.get(number);
    }

    public ArrayList<SIMListItem> getList() {
        return this.list;
    }

    /**
     * リストから削除
     */
    public void remove( int index ) {
        // Removal and save happen together, so storage matches memory after each call.
        this.list.remove(index);
        this.storage.save(this.list);
    }

    /**
     * 既に追加したSIMかどうかチェック
     */
    public Boolean isRegisteredSIM( String msisdn ) {
        for (SIMListItem item : this.list) {
            if ( item.getMSISDN().equals( msisdn )) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重複している場合更新
     */
    private void listUpdate( SIMListItem item ) {
        int index = 0;
        // Walks every entry, so all entries with this MSISDN are overwritten, not just the first;
        // the existing entry keeps its own id.
        for (SIMListItem existing : this.list) {
            if ( existing.getMSISDN().equals(item.getMSISDN())) {
                this.list.get(index).setMsisdn(item.getMSISDN());
                this.list.get(index).setSerial(item.getSerial());
                this.list.get(index).setPlanName(item.getPlanName());
                this.list.get(index).setServiceStartDate(item.getServiceStartDate());
            }
            index++;
        }
    }

    // SIMが重複しているかチェック
    private boolean checkDuplicate( SIMListItem item ) {
        for (SIMListItem existing : this.list) {
            if ( existing.getMSISDN().equals(item.getMSISDN())) {
                return true;
            }
        }
        return false;
    }

}
