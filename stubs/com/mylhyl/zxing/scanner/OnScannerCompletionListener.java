/* Stand-in for mylhyl's zxing scanner library (com.mylhyl.zxing.scanner.OnScannerCompletionListener):
 * called by ScannerView with each decoded code. */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
