/*
 * Callback contract with one method, onResult, which receives an AdResult.
 */
package app.ads.listener;

import app.ads.core.AdResult;

public interface AdListener {
    void onResult(AdResult adResult);
}
