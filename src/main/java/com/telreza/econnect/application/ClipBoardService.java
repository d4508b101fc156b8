/*
 * Copies text to the system clipboard as a plain-text clip labelled "text", then confirms with a
 * short toast; the one context serves both the clipboard service and the toast.
 */
package com.telreza.econnect.application;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.telreza.econnect.R;

/**
 * Puts text on the clipboard.
 */
public class ClipBoardService {

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, context.getText(R.string.copiedToClipboard), Toast.LENGTH_SHORT).show();
    }
}
