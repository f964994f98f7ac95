/*
 * View-side contract with a pair of callbacks for attach and detach.
 */
package id.telkomsel.tbike.interfaces.base_contract;

public interface View {
    void onAttachView();

    void onDetachView();
}
