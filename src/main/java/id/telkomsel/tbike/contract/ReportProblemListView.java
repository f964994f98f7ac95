package id.telkomsel.tbike.contract;

import id.telkomsel.tbike.interfaces.base_contract.View;
import id.telkomsel.tbike.model.Problem;

import java.util.List;

/**
 * The problem report list as ReportProblemListPresenter sees it.
 */
public interface ReportProblemListView extends View {
    /**
     * All reports loaded so far, first page included.
     */
    void onShowList(List<Problem> listProblem);
}
