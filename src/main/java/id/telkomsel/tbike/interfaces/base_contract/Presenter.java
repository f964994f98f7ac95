/*
 * Presenter contract typed by its View; onAttach also receives an Android Context.
 */
package id.telkomsel.tbike.interfaces.base_contract;

import android.content.Context;

public interface Presenter<T extends View> {
    void onAttach(T view, Context context);

    void onDetach();
}
