package id.telkomsel.tbike.contract;

import id.telkomsel.tbike.interfaces.base_contract.View;
import id.telkomsel.tbike.model.ProblemDetailChat;

import java.util.List;

/**
 * The problem chat screen as ChatPresenter sees it.
 */
public interface ChatView extends View {
    /**
     * The whole conversation after a page was loaded.
     */
    void onShowChat(List<ProblemDetailChat> listChat);

    /**
     * The whole conversation after a message was sent.
     */
    void onAddChat(List<ProblemDetailChat> listChat);
}
